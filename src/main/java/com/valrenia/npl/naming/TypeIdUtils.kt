/*
 * Builds and reads type ids: a root type name, optionally followed by angle-bracketed type
 * parameters such as "/lang/core/Some<T>".
 */
package com.valrenia.npl.naming

object TypeIdUtils {
    private const val tpPrefix = "<"
    private const val tpSuffix = ">"

    fun buildTypeId(
        rootType: String,
        typeParameters: List<String>,
    ): String {
        // An empty or all-blank parameter list yields the bare root, while a mix of blank and
        // non-blank parameters fails the check in typeParametersJoined.
        if (typeParameters.none { it.isNotBlank() }) {
            return rootType
        }
        return rootType + typeParameters.typeParametersJoined()
    }

    fun String.rootType() = substringBefore(tpPrefix)

    fun String.hasTypeParameters() = contains(tpPrefix)

    fun List<String>.typeParametersJoined(): String {
        check(
            this.none {
                it.isBlank()
            },
        ) { "Type parameters must not be empty or blank" }
        // Uses the default ", " separator, so listOf("S", "T") becomes "<S, T>".
        return joinToString(prefix = tpPrefix, postfix = tpSuffix)
    }
}
