/*
 * Expression that creates a protocol instance from optionally named parties and arguments plus
 * named observers.
 */
package com.valrenia.npl.lang

data class CreateExpr(
    val protocol: Identifier,
    var optionallyNamedParties: List<Pair<String?, Expr>>,
    val namedObservers: List<Pair<Identifier, Expr>>,
    var optionallyNamedArguments: List<Pair<String?, Expr>>,
) : Expr() {
    /**
     * Child order: protocol, party values, each observer's identifier then its value, then
     * argument values; string names are not children.
     */
    override fun children() =
        listOf<Expr>(protocol) + optionallyNamedParties.map { it.second } +
            namedObservers.flatMap { listOf(it.first, it.second) } + optionallyNamedArguments.map { it.second }

    override val hasSideEffects = true
    override val producesSideEffects = true
    override val producesLocalizedSideEffects = false
}
