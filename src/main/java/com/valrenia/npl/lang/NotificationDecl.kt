/*
 * Notification declaration node; its children are the identifier, return type, then each argument.
 */
package com.valrenia.npl.lang

data class NotificationDecl(
    override val identifier: Identifier,
    val args: List<TypedIdentifier>,
    val returnType: TypeExpr,
    override val annotations: List<AnnotationStmt>,
) : Declaration(), SupportsAnnotation {
    override fun children(): List<ASTNode> = listOf(identifier, returnType) + args
}
