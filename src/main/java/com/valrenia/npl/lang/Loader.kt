/*
 * Compiles sources with a configuration fixed at construction, running a new Compiler on each
 * call. The one-argument form starts from a fresh root package and the default standard library
 * loader.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.contrib.EmptyNplContribLoader
import com.valrenia.npl.contrib.EmptyNplNativeContribLoader

class Loader(private val compilerConfiguration: CompilerConfiguration = CompilerConfiguration(null)) {
    fun loadPackages(sources: List<Source>): CompileResult = loadPackages(sources, RootPackage())

    fun loadPackages(
        sources: List<Source>,
        rootPackage: RootPackage,
        standardLibraryLoader: StandardLibraryLoader = DefaultStandardLibraryLoader,
    ): CompileResult =
        Compiler().compile(
            sources,
            compilerConfiguration,
            standardLibraryLoader,
            outerExports = EntryContainer(
                globals = rootPackage,
            ),
        )

    /**
     * Compiles sources against the locals, members and root package of an earlier compilation. The
     * standard and contrib libraries are already declared in that root package, so they are not
     * loaded again.
     */
    fun incrementallyLoadPackages(
        sources: List<Source>,
        entryContainer: EntryContainer,
    ): CompileResult =
        Compiler().compile(
            sources,
            compilerConfiguration,
            object : StandardLibraryLoader {
                override fun load(): List<Source> = emptyList()
            },
            EmptyNplNativeContribLoader,
            EmptyNplContribLoader,
            entryContainer,
        )
}
