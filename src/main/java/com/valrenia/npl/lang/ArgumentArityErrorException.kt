/*
 * Compile error 35, raised for a call with the wrong number of arguments.
 */
package com.valrenia.npl.lang

/**
 * Equal bounds are checked before a null max, so actual 1, min 2, max null reads "Provided 1
 * arguments, but expected at least 2".
 */
class ArgumentArityErrorException(
    val actual: Int,
    val expectedMin: Int,
    val expectedMax: Int?,
    val targetName: String? = null,
    sourceInfo: SourceInfo,
) : CompileErrorException(
    35,
    "Provided $actual arguments, but expected ${
        when {
            expectedMax == expectedMin -> expectedMin
            expectedMax == null -> "at least $expectedMin"
            else -> "between $expectedMin and $expectedMax"
        }
    }${
        if (targetName != null) {
            " for $targetName"
        } else {
            ""
        }
    }",
    sourceInfo = sourceInfo,
)
