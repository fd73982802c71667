/*
 * Stores a single proto operand and reports it as its only child.
 */
package com.valrenia.npl.lang

data class OpCreateIdentifier(val proto: Op) : Op() {
    override fun children() = listOf(proto)
}
