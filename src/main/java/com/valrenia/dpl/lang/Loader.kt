/*
 * Compiles a list of sources into a CompileResult, using a new Compiler on each call and wrapping
 * the given or a fresh root package in an EntryContainer.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.Source
import com.valrenia.util.UrlUtil

/**
 * High-level interface to the DPL compiler.
 */
class Loader(
    private val flags: CompilerFlags = CompilerFlags(),
) {
    val errors = mutableListOf<CompileErrorException>()

    fun loadPackages(sources: List<Source>): CompileResult = loadPackages(sources, RootPackage())

    fun loadPackages(
        sources: List<Source>,
        rootPackage: RootPackage,
    ): CompileResult {
        // Copies the flags, filling a missing baseDir with the common prefix of all source
        // locations; the other fields pass through unchanged.
        val realFlags =
            CompilerFlags(
                flags.flags,
                flags.baseDir ?: UrlUtil.getCommonPrefix(sources.map { it.location }),
                flags.tag,
                flags.sourceRef,
            )
        return Compiler().compile(sources, realFlags, EntryContainer(rootPackage = rootPackage))
    }
}
