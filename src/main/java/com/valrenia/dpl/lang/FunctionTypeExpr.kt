/*
 * Type expression for function types; children are the parameter types in order, followed by the
 * return type.
 */
package com.valrenia.dpl.lang

data class FunctionTypeExpr(val parameters: List<TypeExpr>, val returnType: TypeExpr, override var type: TypeOrTypeRef = UnknownType) :
    TypeExpr(type) {
    override fun children(): List<TypeExpr> = parameters + listOf(returnType)
}
