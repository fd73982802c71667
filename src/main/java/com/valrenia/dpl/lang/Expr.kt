package com.valrenia.dpl.lang

/**
 * ASTNode for all the expression types.
 */
abstract class Expr : ASTNode() {
    /**
     * Holds UnknownType until a later pass assigns the type.
     */
    var type: TypeOrTypeRef = UnknownType
    abstract val hasSideEffects: Boolean
}
