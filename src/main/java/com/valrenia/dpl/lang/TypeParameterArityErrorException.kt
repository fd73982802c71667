/*
 * Compile error, code 34, comparing type parameter counts, for example "Provided 1 type
 * parameters, but expected 2 for Map".
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class TypeParameterArityErrorException(
    val actual: Int,
    val expected: Int,
    val targetName: String? = null,
    sourceInfo: SourceInfo
) : CompileErrorException(
    34,
    "Provided $actual type parameters, but expected $expected" +
        (if (targetName != null) " for $targetName" else ""),
    sourceInfo
)
