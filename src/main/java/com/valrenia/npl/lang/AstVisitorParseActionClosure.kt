package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser

/**
 * An action is either a permission or an obligation; the obligation is taken whenever there is no permission.
 */
internal class AstVisitorParseActionClosure(
    private val ctx: NplParser.ActionDeclContext,
    private val visitor: AstVisitor,
) : () -> ActionDecl {
    override fun invoke(): ActionDecl =
        ctx.permissionDecl()?.let { visitor.parsePermissionDecl(it) }
            ?: visitor.parseObligationDecl(ctx.obligationDecl())
}
