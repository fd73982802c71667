/*
 * Declares a notification; children returns identifier, return type, then each typed argument, in
 * that order.
 */
package com.valrenia.dpl.lang

data class NotificationDecl(
    override val identifier: Identifier,
    val args: List<TypedIdentifier>,
    val returnType: TypeExpr,
) : Declaration() {
    override fun children(): List<ASTNode> =
        listOf(identifier, returnType) + args
}
