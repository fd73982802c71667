/*
 * Holds the state shared by all passes of one compile: source contents by URL, collected errors
 * and warnings, and the package file recorded for each URL.
 */
package com.valrenia.npl.lang

import java.net.URL

class CompilerContext(
    sources: List<Source>,
    stdlibSources: List<Source>,
    val configuration: CompilerConfiguration,
    val rootPackage: RootPackage = RootPackage(),
) {
    /**
     * Library sources are added first, so a user source at the same location replaces the library
     * text but keeps the library's place in the key order.
     */
    val fileContents: Map<URL, Source> = (stdlibSources + sources).associateBy { it.location }
    val sourceUrls: Set<URL> = fileContents.keys

    val errors = mutableListOf<CompileErrorException>()
    val warnings = mutableListOf<CompileWarningException>()
    val urlToPackageFile = mutableMapOf<URL, String>()

    private val stdlib = stdlibSources.map { it.location }

    fun addPackageFileForUrl(
        url: URL,
        location: String,
    ) {
        urlToPackageFile[url] = location
    }

    fun isInStdlib(url: URL): Boolean = stdlib.contains(url)
}
