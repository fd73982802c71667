/*
 * Commits a proposal inside the given transaction, pairing an ExecuteTasksCommand stamped with the
 * current time with the given protocol states.
 */
package com.valrenia.npl.testing

import com.valrenia.npl.lang.ExecuteTasksCommand
import com.valrenia.npl.lang.ProtocolState
import com.valrenia.npl.lang.runtime.plugin.PluginKernel
import com.valrenia.platform.storage.Proposal
import com.valrenia.platform.storage.Transaction
import com.valrenia.platform.storage.WriteKernel

import java.time.Instant

internal class TestExecutorRunTestsClosure3x1(
    val kernel: PluginKernel,
    val states: List<ProtocolState>
) : (Transaction) -> Unit {
    /**
     * invoke throws ClassCastException if the kernel is not also a WriteKernel.
     */
    override fun invoke(tx: Transaction) {
        val now = Instant.now()
        (kernel as WriteKernel).commit(tx, Proposal(ExecuteTasksCommand(now), states))
    }
}
