/*
 * Type expression whose type starts as a fresh AutoTypeRef and which has no children.
 */
package com.valrenia.npl.lang

class AutoTypeExpr: TypeExpr(UnknownTypeRef) {
    override var type: TypeRef = AutoTypeRef()
    override fun children(): List<ASTNode> = listOf()
}
