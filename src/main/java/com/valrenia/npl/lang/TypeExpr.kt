/*
 * Type-expression AST nodes carry a mutable type, initially UnknownTypeRef.
 */
package com.valrenia.npl.lang

sealed class TypeExpr(
    type: TypeRef = UnknownTypeRef,
) : ASTNode() {
    open var type = type
}
