package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser

/**
 * Builds a protocol member from its optionally typed name and its initial value.
 */
internal class AstVisitorVisitMemberDeclClosure(
    private val ctx: NplParser.MemberDeclContext,
    private val visitor: AstVisitor,
) : () -> PropertyDecl {
    override fun invoke(): PropertyDecl =
        PropertyDecl(
            visitor.parseMemberOptionallyTypedIdentifier(ctx.memberOptionallyTypedIdentifier()),
            visitor.parseExpr(ctx.expr()),
        )
}
