/*
 * Expression node naming a protocol, with its party and argument expressions.
 */
package com.valrenia.dpl.lang

data class CreateExpr(
    val protocol: Identifier,
    val parties: List<Expr>,
    val arguments: List<Expr>,
) : Expr() {
    /**
     * Starts as true, but it is a var, so it can be reassigned.
     */
    override var hasSideEffects = true
    /**
     * Children are ordered as the protocol, then the parties, then the arguments.
     */
    override fun children(): List<Expr> = listOf(protocol) + parties + arguments
}
