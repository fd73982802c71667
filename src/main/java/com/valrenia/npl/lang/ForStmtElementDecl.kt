/*
 * Declares loop variable elem over iterable; only the iterable can produce side effects.
 */
package com.valrenia.npl.lang

data class ForStmtElementDecl(val elem: Identifier, val iterable: Expr) : Declaration() {
    override val identifier get() = elem
    override fun children() = listOf<Expr>(elem, iterable)
    override fun producesSideEffects() = iterable.producesSideEffects
}
