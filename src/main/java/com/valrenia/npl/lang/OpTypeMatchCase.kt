/*
 * Match case pairing a type reference with a body expression.
 */
package com.valrenia.npl.lang

data class OpTypeMatchCase(
    val type: TypeInstanceRef,
    override val body: Op
) : OpMatchCase()
