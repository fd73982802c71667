/*
 * Compiles sources with a configuration fixed at construction, running a new Compiler on each
 * call. The one-argument form starts from a fresh root package and the default standard library
 * loader.
 */
package com.valrenia.npl.lang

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
     * Compiles sources against the locals, members and root package of an earlier compilation.
     */
    fun incrementallyLoadPackages(
        sources: List<Source>,
        entryContainer: EntryContainer,
    ): CompileResult = Compiler().compile(sources, compilerConfiguration, outerExports = entryContainer)
}
