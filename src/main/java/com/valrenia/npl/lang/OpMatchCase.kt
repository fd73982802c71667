/*
 * Sealed base for match cases, where each subclass supplies a body and children() here returns
 * just that body.
 */
package com.valrenia.npl.lang

sealed class OpMatchCase: Op() {
    abstract val body: Op

    override fun children(): List<Op> = listOf(body)
}
