package com.valrenia.dpl.lang

/**
 * Type starts as UnknownType and is mutable so it can be assigned after parsing.
 */
sealed class TypeExpr(open var type: TypeOrTypeRef = UnknownType) : ASTNode()  // AST node holding the type of a type expression
