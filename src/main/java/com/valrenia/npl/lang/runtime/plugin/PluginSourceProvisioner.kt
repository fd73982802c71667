/*
 * Stores already compiled plugin sources through the kernel given at construction, inside a
 * transaction the caller supplies.
 */
package com.valrenia.npl.lang.runtime.plugin

import com.valrenia.npl.lang.CompileSuccess
import com.valrenia.npl.lang.Migrate
import com.valrenia.npl.lang.Source
import com.valrenia.platform.storage.Transaction
import com.valrenia.platform.storage.nonpersistent.provisionCompiledSources

internal class PluginSourceProvisioner(private val kernel: PluginKernel) {

    /**
     * Each call marks the write as a migration stamped with the kernel's current time and an empty
     * list.
     */
    fun provisionSources(tx: Transaction, sources: List<Source>, compiled: CompileSuccess) {
        provisionCompiledSources(
                kernel,
                tx,
                Migrate(kernel.time, emptyList(), "PluginSourceProvisioner"),
                sources,
                compiled,
                isMigration = true
        )
    }
}
