/*
 * Joins, splits and truncates dot-delimited namespace strings.
 */
package com.valrenia.npl.naming

/**
 * Convenience functions for constructing and processing namespaces.
 */
object NamespaceUtils {
    const val delimiter = "."

    /**
     * Blank parts are dropped, so ("a", "", "b") gives "a.b".
     */
    fun buildNamespace(vararg parts: String) = parts.toList().filter { it.isNotBlank() }.joinToString(delimiter)

    fun String.parts() = this.split(delimiter)

    /**
     * A namespace with no dot yields "".
     */
    fun String.base() = this.substringBeforeLast(delimiter, "")
}
