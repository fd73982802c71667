/*
 * Builds slash-joined package paths and extracts the package part of a possibly tagged type ID.
 */
package com.valrenia.npl.naming

object PackagePathUtils {
    const val delimiter = packagePathDelimiter

    fun buildPackagePath(vararg parts: String) = parts.toList().filter { it.isNotBlank() }.joinToString(delimiter)

    /**
     * E.g. "/t?/a/b/C" yields "/a/b"; input without a slash-led package gives null.
     */
    private val packageRegex = "^(?:/.*\\?)?(/.*)/.+$".toRegex()

    fun String.packagePath() = packageRegex.find(this)?.groups?.get(1)?.value
}
