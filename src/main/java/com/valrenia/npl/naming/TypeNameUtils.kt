/*
 * Joins and splits "/"-delimited type names; buildTypeName skips blank parts, and simpleName of
 * "/lang/core/Some" gives "Some".
 */
package com.valrenia.npl.naming

object TypeNameUtils {
    const val delimiter = "/"

    fun buildTypeName(
        qualifiedName: String,
        simpleName: String,
    ) = listOf(qualifiedName, simpleName).filter { it.isNotBlank() }.joinToString(delimiter)

    fun String.simpleName() = parts().last()

    fun String.parts() = split(delimiter)
}
