/*
 * Compile error with code 11 reporting property access on the named type.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class IllegalFieldAccessErrorException(val typeName: String, sourceInfo: SourceInfo) : CompileErrorException(
    11,
    "Illegally trying to access property on type '$typeName'",
    sourceInfo
)
