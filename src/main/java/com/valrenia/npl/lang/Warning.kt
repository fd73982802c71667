/*
 * Builds the text of warning messages as plain strings. Each function only formats its arguments
 * into a fixed sentence and keeps no state, so the functions can be called in any order and any
 * number of times.
 */
package com.valrenia.npl.lang

@Suppress("MaxLineLength", "detekt:style.MaxLineLength")
object Warning {
    /**
     * Each name is wrapped in single quotes and joined with the default ", " separator, so ["A",
     * "B"] gives 'A', 'B'; an empty collection leaves an empty gap in the sentence.
     */
    fun missingValueEnumMatchCases(types: Collection<String>): String =
        "Match statement enum value case(s) ${types.joinToString { "'$it'" }} are not handled."

    fun structWithSyntax(): String =
        "`with` syntax on a struct is deprecated and will be removed in an upcoming release. Use the `copy` syntax instead."

    fun expressionResultUnused() = "Expression result unused"
    fun declaredVariableUnused(x: String) = "Declared variable `$x` unused"
    fun declaredPropertyUnused(x: String) = "Declared property `$x` unused"
    fun untypedPublicProperty(name: String) = "Public property `$name` should be explicitly typed."
    fun ignored(target: String) = "Ignored: $target."
    fun declarationWithoutVar() =
        "Declarations without 'var' are no longer allowed and will be removed in an upcoming release."

    /**
     * A null message becomes an empty suffix, so the text then ends with a trailing space after
     * the period; experimentalFeatureWarning below behaves the same way.
     */
    fun deprecationWarning(typeId: String, message: String? = null): String {
        val msgSuffix = message ?: ""
        return "Usage of `$typeId` has been deprecated and will be removed in an upcoming release. $msgSuffix"
    }

    fun deprecationWarningWithReplacement(typeId: String, replacement: String): String =
        "Usage of `$typeId` has been deprecated and will be removed in an upcoming release. Use `$replacement` instead."

    fun experimentalFeatureWarning(typeId: String, message: String? = null): String {
        val msgSuffix = message ?: ""
        return "Experimental feature usage of `$typeId`. $msgSuffix"
    }
}
