/*
 * Models a return statement whose optional value is its only child and the only source of its side
 * effects.
 */
package com.valrenia.npl.lang

data class ReturnStmt(val value: Expr?) : Statement() {
    var type: TypeRef = UnknownTypeRef

    override var returns = true

    override var resultIsConsumed = true

    override fun children(): List<Expr> =
        listOfNotNull(value)

    override fun producesSideEffects(): Boolean =
        value?.producesSideEffects ?: false
}
