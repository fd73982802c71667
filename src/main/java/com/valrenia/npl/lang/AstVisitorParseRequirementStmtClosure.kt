/*
 * Builds a RequireStmt from a require statement. It records a deprecation warning on the visitor
 * when GUARD is present, then pairs the parsed expression with a message.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser

internal class AstVisitorParseRequirementStmtClosure(private val requireCtx: NplParser.RequireStmtContext, private val visitor: AstVisitor) : Function0<RequireStmt> {
    override fun invoke(): RequireStmt {
        val context = requireCtx.expr()
        val source = AstBuilder.getSourceInfo(context)
        if (requireCtx.GUARD() != null) {
            visitor.warnings.add(DeprecationWarningException(source, "guard"))
        }
        val msg = if (requireCtx.TEXT_LITERAL() != null) {
            visitor.parseText(requireCtx.TEXT_LITERAL())
        } else {
            // With no text literal, the expression's own source snippet becomes the message.
            source.snippet
        }
        val expr = visitor.parseExpr(requireCtx.expr())
        return RequireStmt(expr, msg)
    }
}
