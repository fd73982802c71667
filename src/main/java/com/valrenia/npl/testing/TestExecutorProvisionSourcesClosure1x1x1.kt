/*
 * Provisions compiled sources into a kernel inside a given transaction and then commits. One
 * Migrate command, stamped with the kernel's time and the system agent, serves both for
 * provisioning and as the committed proposal, which carries an empty list.
 */
package com.valrenia.npl.testing

import com.valrenia.npl.lang.Agent
import com.valrenia.npl.lang.CompileSuccess
import com.valrenia.npl.lang.Migrate
import com.valrenia.npl.lang.Source
import com.valrenia.npl.lang.runtime.plugin.PluginKernel
import com.valrenia.platform.storage.Proposal
import com.valrenia.platform.storage.Transaction
import com.valrenia.platform.storage.WriteKernel

internal class TestExecutorProvisionSourcesClosure1x1x1(
    private val kernel: PluginKernel,
    private val sources: List<Source>,
    private val compiled: CompileSuccess,
) : (Transaction) -> Unit {

    override fun invoke(tx: Transaction) {
        val command = Migrate(kernel.time, listOf(Agent.SYSTEM), "TestRunner")
        kernel.provisionSources(tx, command, sources, compiled)
        val proposal = Proposal(command, emptyList())
        (kernel as WriteKernel).commit(tx, proposal)
    }
}
