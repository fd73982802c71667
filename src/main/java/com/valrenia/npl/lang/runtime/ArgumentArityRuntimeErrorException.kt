/*
 * Runtime error for a wrong argument count; a null maximum means no upper bound, and the actual
 * count stays readable.
 */
package com.valrenia.npl.lang.runtime

class ArgumentArityRuntimeErrorException(
    minExpected: Int, maxExpected: Int?, val actual: Int
) : RuntimeErrorException(
    30,
    "Argument error, expected " +
            when (maxExpected) {
                null -> "at least $minExpected"
                /**
                 * Equal bounds print just the number: min 2, max 2, actual 3 gives "expected 2
                 * arguments, but got 3".
                 */
                minExpected -> minExpected
                else -> "between $minExpected and $maxExpected"
            } +
            " arguments, but got $actual"
)
