/*
 * Compiles test sources and builds the compiler configuration used for them.
 */
package com.valrenia.npl.testing

import com.valrenia.npl.contrib.NplContribConfiguration
import com.valrenia.npl.lang.CompileSuccess
import com.valrenia.npl.lang.CompilerConfiguration
import com.valrenia.npl.lang.EntryContainer
import com.valrenia.npl.lang.Loader
import com.valrenia.npl.lang.Source

object TestRunnerSourceLoader {
    /**
     * With an entry container, the sources are loaded incrementally against it; without one, all
     * packages are loaded from scratch. Either way the loader's result goes through throwOnError
     * to yield a CompileSuccess.
     */
    fun compileSources(sources: List<Source>, compilerConfiguration: CompilerConfiguration, entries: EntryContainer? = null): CompileSuccess =
        entries?.let {
            val loader = Loader(compilerConfiguration)
            loader.incrementallyLoadPackages(sources, it).throwOnError()
        } ?: Loader(compilerConfiguration).loadPackages(sources).throwOnError()

    /**
     * Contrib settings default to NplContribConfiguration() when the caller gives none.
     */
    fun compilerConfiguration(
        tag: String?,
        nplContribConfiguration: NplContribConfiguration = NplContribConfiguration()
    ): CompilerConfiguration =
        CompilerConfiguration(tag, false, nplContribConfiguration = nplContribConfiguration)
}
