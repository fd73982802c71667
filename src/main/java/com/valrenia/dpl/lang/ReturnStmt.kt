/*
 * Models a return with an optional value; its mutable type starts as UnknownType, and returns
 * starts true.
 */
package com.valrenia.dpl.lang

/** A return statement */
public data class ReturnStmt(public val value: Expr?) : Statement() {
    public var type: TypeOrTypeRef = UnknownType
    override var returns: Boolean = true

    override fun children(): List<Expr> {
        return listOfNotNull(value)
    }
}
