/*
 * Compile error 30, with the supplied and expected party counts in its message.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class PartyArityErrorException(val actual: Int, val expected: Int, sourceInfo: SourceInfo) : CompileErrorException(
    30,
    "Provided $actual parties, but expected $expected",
    sourceInfo,
)
