/*
 * Describes a protocol action call by its receiver, action name, parties and action values; each
 * party and value may carry an optional name.
 */
package com.valrenia.npl.lang

data class SelectExpr(
    var optionallyNamedParties: List<Pair<String?, Expr>>,
    val action: String,
    var optionallyNamedActionValues: List<Pair<String?, Expr>>,
    val receiver: Expr,
) : Expr() {
    /**
     * Receiver sits between the parties and the values here.
     */
    override fun children() =
        optionallyNamedParties.map { (_, party) -> party } + receiver + optionallyNamedActionValues.map { (_, arg) -> arg }
    override val hasSideEffects = true
    override val producesSideEffects = true
    override val producesLocalizedSideEffects = false
}
