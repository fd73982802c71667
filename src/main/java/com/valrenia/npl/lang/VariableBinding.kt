/*
 * Represents assigning an expression to an existing identifier, with side-effect flags that start
 * false and are set during analysis.
 */
package com.valrenia.npl.lang

data class VariableBinding(val lhs: Identifier, val rhs: Expr) : Binding() {
    override var resultIsConsumed: Boolean = true
    override var producesSideEffects: Boolean = false
    override var producesLocalizedSideEffects: Boolean = false

    override fun children() = listOf(lhs, rhs)

    /**
     * Side effects of the right-hand expression also count for the binding.
     */
    override fun producesSideEffects(): Boolean =
        producesSideEffects || rhs.producesSideEffects

    override fun producesLocalizedSideEffects(): Boolean = producesLocalizedSideEffects
}
