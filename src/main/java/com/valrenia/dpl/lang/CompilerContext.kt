/*
 * Holds state shared by all compiler passes: the flags, the root package of declared symbols, the
 * source URLs in input order with a lookup from URL to source, and the error and warning lists
 * that passes append to.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.Source
import java.net.URL

// Context object for the compiler engine.
// Contains helpers, properties and error lists.
class CompilerContext(
    sources: List<Source>,
    val flags: CompilerFlags,
    val rootPackage: RootPackage = RootPackage(),
) {
    val sourceUrls: List<URL> = sources.map { it.location }
    /**
     * If two sources share a location, the last one wins here while sourceUrls keeps both.
     */
    val fileContents: Map<URL, Source> = sources.associateBy { it.location }
    val errors = mutableListOf<CompileErrorException>()
    val warnings = mutableListOf<CompileWarningException>()

    /**
     * With tag "t", "a.b" becomes "/t?/a.b"; with a null or empty tag it becomes "/a.b".
     */
    fun tagged(qualifiedName: String): String = "/${flags.tag.takeUnless { it.isNullOrEmpty() }?.let { "$it?/" } ?: ""}$qualifiedName"
}
