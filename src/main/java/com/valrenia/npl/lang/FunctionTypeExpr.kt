/*
 * A function type expression whose children are its parameter types followed by its return type.
 */
package com.valrenia.npl.lang

data class FunctionTypeExpr(
    val parameters: List<TypeExpr>,
    val returnType: TypeExpr,
    override var type: TypeRef = UnknownTypeRef,
) : TypeExpr(type) {
    override fun children(): List<TypeExpr> = parameters + returnType
}
