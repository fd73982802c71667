/*
 * Compile error, code 30, raised when the number of parties given differs from the number
 * expected.
 */
package com.valrenia.npl.lang

class PartyArityErrorException(val actual: Int, val expected: Int, sourceInfo: SourceInfo) : CompileErrorException(
  30,
  "Provided $actual parties, but expected $expected",
  sourceInfo,
)
