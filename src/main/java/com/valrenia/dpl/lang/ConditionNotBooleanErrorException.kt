/*
 * Compile error 8 for a condition whose type, named by actualType, is not Boolean.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class ConditionNotBooleanErrorException(
    sourceInfo: SourceInfo,
    actualType: String,
) : CompileErrorException(
        8,
        Error.conditionNotBoolean(actualType),
        sourceInfo,
    )
