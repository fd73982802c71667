/*
 * Call-like node; its children are the parties, then the receiver, then the arguments, while
 * action stays a plain string.
 */
package com.valrenia.npl.lang

data class OpSelect(
    val parties: List<Op>,
    val receiver: Op,
    val action: String,
    val arguments: List<Op>
) : Op() {
    override fun children() = parties + listOf(receiver) + arguments
}
