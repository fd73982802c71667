/*
 * Compiles a list of sources under one configuration into a CompileResult. The standard library
 * loader and both contrib loaders fall back to stock instances when omitted, and outer exports
 * default to an empty container.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.contrib.DefaultNplContribLoader
import com.valrenia.npl.contrib.DefaultNplNativeContribLoader
import com.valrenia.npl.contrib.NplContribLoader
import com.valrenia.npl.contrib.NplNativeContribLoader

interface ICompiler {
    fun compile(
        sources: List<Source>,
        configuration: CompilerConfiguration,
        stdlibLoader: StandardLibraryLoader = DefaultStandardLibraryLoader,
        nplNativeContribLoader: NplNativeContribLoader = DefaultNplNativeContribLoader(),
        nplContribLoader: NplContribLoader = DefaultNplContribLoader(),
        outerExports: EntryContainer = EntryContainer(),
    ): CompileResult
}
