/*
 * Binds a member-access target to a value expression, listing the target first among its children.
 */
package com.valrenia.dpl.lang

public data class PropertyBinding(public val lhs: MemberExpr, public val rhs: Expr) : Binding() {
    override fun children(): List<Expr> {
        return listOf(lhs, rhs)
    }
}
