package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser

/**
 * An else case carries only its result; other cases pair a condition with a result.
 */
internal class AstVisitorVisitMatchCaseClosure(
    private val ctx: NplParser.MatchCaseContext,
    private val visitor: AstVisitor,
) : () -> MatchBranch {
    override fun invoke(): MatchBranch =
        if (ctx.ELSE() != null) {
            MatchElseBranch(visitor.parseExpr(ctx.expr()))
        } else {
            MatchConditionBranch(
                visitor.visitMatchCaseExpression(ctx.matchCaseExpression()),
                visitor.parseExpr(ctx.expr()),
            )
        }
}
