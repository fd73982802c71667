/*
 * Reports struct members that differ from the expected names; code 31; both sets print in sorted
 * order.
 */
package com.valrenia.dpl.lang.runtime

class StructMemberMismatchRuntimeErrorException(val expected: Set<String>, val actual: Set<String>) :
    RuntimeErrorException(31, "Argument error, expected ${expected.sorted()} arguments, but got ${actual.sorted()}")
