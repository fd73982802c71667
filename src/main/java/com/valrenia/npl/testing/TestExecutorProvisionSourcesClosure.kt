package com.valrenia.npl.testing

import com.valrenia.npl.lang.CompileSuccess
import com.valrenia.npl.lang.Source
import com.valrenia.npl.lang.runtime.plugin.PluginKernel
import com.valrenia.platform.storage.nonpersistent.MemoryTransactionManager

/**
 * Gives the kernel the tests run on: the caller's kernel, or a new one, with the compiled sources provisioned.
 */
internal class TestExecutorProvisionSourcesClosure(
    private val customPlugins: PluginKernel?,
    private val txManager: MemoryTransactionManager,
    private val sources: List<Source>,
    private val compiled: CompileSuccess,
) : () -> PluginKernel {
    override fun invoke(): PluginKernel =
        (customPlugins ?: PluginKernel()).also { kernel ->
            txManager.run(TestExecutorProvisionSourcesClosure1x1x1(kernel, sources, compiled))
        }
}
