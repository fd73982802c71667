/*
 * Compile error, code 64, with the message Error.notAType builds for name.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class TypeExpectedErrorException(
    name: String,
    sourceInfo: SourceInfo,
) : CompileErrorException(
    64,
    Error.notAType(name),
    sourceInfo
)
