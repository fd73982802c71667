/*
 * Takes a list of protocol states and runs a block built from the kernel and those states in a new
 * transaction of the held manager.
 */
package com.valrenia.npl.testing

import com.valrenia.npl.lang.ProtocolState
import com.valrenia.npl.lang.runtime.plugin.PluginKernel
import com.valrenia.platform.storage.TransactionManager

internal class TestExecutorRunTestsClosure3(
    private val transactionManager: TransactionManager,
    private val kernel: PluginKernel,
) : (List<ProtocolState>) -> Unit {
    override fun invoke(states: List<ProtocolState>) {
        transactionManager.run(TestExecutorRunTestsClosure3x1(kernel, states))
    }
}
