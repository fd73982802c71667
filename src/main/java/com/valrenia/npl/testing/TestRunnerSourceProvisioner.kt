/*
 * Adds an extension that provisions already compiled sources into an in-memory kernel under the
 * given migration command and transaction.
 */
package com.valrenia.npl.testing

import com.valrenia.npl.lang.CompileSuccess
import com.valrenia.npl.lang.Migrate
import com.valrenia.npl.lang.Source
import com.valrenia.npl.lang.runtime.plugin.PluginKernel
import com.valrenia.platform.storage.Transaction
import com.valrenia.platform.storage.nonpersistent.MemoryKernel
import com.valrenia.platform.storage.nonpersistent.provisionCompiledSources

fun PluginKernel.provisionSources(tx: Transaction, command: Migrate, sources: List<Source>, compiled: CompileSuccess) {
    // Throws ClassCastException for any kernel that is not a MemoryKernel.
    provisionCompiledSources(this as MemoryKernel, tx, command, sources, compiled, false)
}
