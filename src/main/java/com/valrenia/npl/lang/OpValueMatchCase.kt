/*
 * Match case pairing a value expression with a body expression.
 */
package com.valrenia.npl.lang

data class OpValueMatchCase(
    val value: Op,
    override val body: Op
) : OpMatchCase()
