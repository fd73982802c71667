/*
 * Compile error with code 35 for a wrong argument count, such as "Provided 2 arguments, but
 * expected 3 for f", with no "for" suffix when targetName is null.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class ArgumentArityErrorException(
    val actual: Int,
    val expected: Int,
    val targetName: String? = null,
    sourceInfo: SourceInfo,
) : CompileErrorException(
        errorCode = 35,
        message = "Provided $actual arguments, but expected $expected${targetName?.let { " for $it" } ?: ""}",
        sourceInfo = sourceInfo,
    )
