package com.valrenia.npl.lang

internal data class BooleanLiteralExpr(override val value: Boolean) : ValueExpr<Boolean>() {
    /**
     * A literal is a leaf, so it has no child expressions.
     */
    override fun children(): List<Expr> {
        return emptyList()
    }
}
