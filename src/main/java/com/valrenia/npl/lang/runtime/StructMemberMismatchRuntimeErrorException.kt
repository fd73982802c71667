/*
 * Code 31 error; both name sets are sorted, so message order ignores set iteration order.
 */
package com.valrenia.npl.lang.runtime

class StructMemberMismatchRuntimeErrorException(
    val expected: Set<String>,
    val actual: Set<String>
) : RuntimeErrorException(
    31,
    "Argument error, expected ${expected.sorted()} arguments, but got ${actual.sorted()}"
)
