/*
 * Compile error, code 28, with the fixed message "Invalid type parameters".
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class TypeParameterErrorException(
    sourceInfo: SourceInfo,
) : CompileErrorException(
    28,
    "Invalid type parameters",
    sourceInfo
)
