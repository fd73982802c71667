package com.valrenia.npl.lang

sealed class Expr : ASTNode() {
    /**
     * For return statements, the type of the expression if this expression is part of a return statement's children
     */
    var returnStatementType: TypeRef? = null

    abstract val hasSideEffects: Boolean

    abstract val producesSideEffects: Boolean

    abstract val producesLocalizedSideEffects: Boolean

    /**
     * The expression's type.
     */
    var type: TypeRef = UnknownTypeRef
}
