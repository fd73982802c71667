/*
 * Compile error 34 reports a mismatch in the count of type arguments, for example "Provided 1 type
 * arguments, but expected 2", with " for " and targetName added when given.
 */
package com.valrenia.npl.lang

class TypeArgumentArityErrorException(
    val actual: Int,
    val expected: Int,
    val targetName: String? = null,
    sourceInfo: SourceInfo,
) : CompileErrorException(
        34,
        "Provided $actual type arguments, but expected $expected${
            if (targetName != null) {
                " for $targetName"
            } else {
                ""
            }
        }",
        sourceInfo,
    )
