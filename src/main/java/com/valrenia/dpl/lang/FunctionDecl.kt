/*
 * AST node for a function declaration; children lists name, body and return type when present,
 * then every parameter.
 */
package com.valrenia.dpl.lang

data class FunctionDecl(
    override val identifier: Identifier,
    val parameters: List<TypedIdentifier>,
    val body: Expr,
    val returnType: TypeExpr?,
    override val annotations: List<AnnotationStmt>,
) : Declaration(), SupportsAnnotation {
    override fun children(): List<ASTNode> = listOfNotNull(identifier, body, returnType) + parameters
}
