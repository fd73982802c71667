package com.valrenia.platform.storage

import com.valrenia.npl.lang.Agent

interface WriteKernel : Kernel {
    /**
     * Writes the proposal's states in [tx]; each one gets the version after the one it replaces.
     */
    fun commit(tx: Transaction, proposal: Proposal, agents: List<Agent> = proposal.command.agents): CommitResult
}
