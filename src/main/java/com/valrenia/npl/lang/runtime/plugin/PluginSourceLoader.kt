/*
 * Turns plugin sources into a CompileResult. The public path builds a CompilerConfiguration that
 * always exposes fields and methods publicly, adds optimisation when asked, then loads every
 * source with a new Loader. The incremental path instead takes the caller's configuration and an
 * existing EntryContainer.
 */
package com.valrenia.npl.lang.runtime.plugin

import com.valrenia.npl.contrib.NplContribConfiguration
import com.valrenia.npl.lang.CompileResult
import com.valrenia.npl.lang.CompilerConfiguration
import com.valrenia.npl.lang.CompilerFlag
import com.valrenia.npl.lang.EntryContainer
import com.valrenia.npl.lang.GitSourceReference
import com.valrenia.npl.lang.Loader
import com.valrenia.npl.lang.Source

object PluginSourceLoader {
    /**
     * Only tag and sources are required. The other settings fall back to defaults before the
     * private overload compiles.
     */
    fun compileSources(
            sources: List<Source>,
            tag: String?,
            sourceRef: GitSourceReference? = null,
            enableCompilerOptimisations: Boolean = false,
            nplContribConfiguration: NplContribConfiguration = NplContribConfiguration()
    ): CompileResult {
        val compilationConfig =
                compilerConfiguration(tag, enableCompilerOptimisations, sourceRef, nplContribConfiguration)
        return compileSources(sources, compilationConfig)
    }

    /**
     * Each call builds a fresh Loader, so no loader state is shared between compilations.
     */
    private fun compileSources(sources: List<Source>, compilationConfig: CompilerConfiguration): CompileResult =
            Loader(compilationConfig).loadPackages(sources).throwOnError()

    /**
     * The caller's configuration is used unchanged, so the public flags appear only if the caller
     * set them.
     */
    fun incrementallyCompileSource(
            source: Source,
            entryContainer: EntryContainer,
            compilerConfiguration: CompilerConfiguration
    ): CompileResult =
            Loader(compilerConfiguration).incrementallyLoadPackages(sources = listOf(source), entryContainer).throwOnError()

    /**
     * For example, passing true yields PUBLIC_FIELDS, PUBLIC_METHODS and COMPILER_OPTIMISATIONS,
     * while false yields just the first two.
     */
    private fun compilerConfiguration(
            tag: String?,
            enableCompilerOptimisations: Boolean,
            sourceRef: GitSourceReference?,
            nplContribConfiguration: NplContribConfiguration,
    ): CompilerConfiguration =
            CompilerConfiguration(
                    tag = tag,
                    flags = setOf(CompilerFlag.PUBLIC_FIELDS, CompilerFlag.PUBLIC_METHODS) +
                            (when (enableCompilerOptimisations) {
                                true -> setOf(CompilerFlag.COMPILER_OPTIMISATIONS)
                                false -> emptySet()
                            }),
                    sourceRef = sourceRef,
                    nplContribConfiguration = nplContribConfiguration
            )
}
