package com.valrenia.platform.storage.nonpersistent

import com.valrenia.npl.lang.CompileSuccess
import com.valrenia.npl.lang.Migrate
import com.valrenia.npl.lang.Source
import com.valrenia.platform.storage.Proposal
import com.valrenia.platform.storage.Transaction

/**
 * Stores the compiled prototypes (and so their types) and the sources in [kernel] within [tx]. As a migration, the
 * [command] is committed here too; otherwise the caller commits it.
 */
fun provisionCompiledSources(
    kernel: MemoryKernel,
    tx: Transaction,
    command: Migrate,
    sources: List<Source>,
    compiled: CompileSuccess,
    isMigration: Boolean,
) {
    kernel.provision(tx, compiled.prototypes.all, sources)
    if (isMigration) {
        kernel.commit(tx, Proposal(command, emptyList()))
    }
}
