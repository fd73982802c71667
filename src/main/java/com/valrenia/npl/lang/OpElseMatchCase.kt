/*
 * A match case that carries only a body and has no condition operand.
 */
package com.valrenia.npl.lang

public data class OpElseMatchCase(override val body: Op) : OpMatchCase()
