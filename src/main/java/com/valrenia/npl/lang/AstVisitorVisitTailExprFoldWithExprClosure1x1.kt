/*
 * Builds a WithExpr around an already-built base expression from a parsed with-expression. Each
 * named field entry becomes a field-name-to-expression pair, and the result records which of the
 * two field syntaxes was used.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser

internal class AstVisitorVisitTailExprFoldWithExprClosure1x1(private val ctx: NplParser.WithExprContext, private val base: Expr, private val visitor: AstVisitor) : () -> WithExpr {
    override fun invoke(): WithExpr {
        // The copy syntax is chosen whenever its field list is present; otherwise the context is
        // read as the older with-named list.
        val isCopySyntax = ctx.structCopyNamedExprList() != null
        return WithExpr(base, if (isCopySyntax) {
            ctx.structCopyNamedExprList().structCopyNamedExpr().map {
                visitor.visitStructCopyFieldIdentifier(it.structCopyFieldIdentifier()).name to visitor.parseExpr(it.expr())
            }
        } else
            ctx.withNamedExprList().withNamedExpr().also {
                // One deprecation warning is added for the whole old-syntax with expression,
                // however many fields it lists.
                visitor.warnings.add(DeprecatedStructWithSyntaxWarningException(AstBuilder.getSourceInfo(ctx)))
            }.map {
                // Old-syntax entries take their names from fieldIdentifier, while copy entries
                // take them from structCopyFieldIdentifier.
                visitor.visitFieldIdentifier(it.fieldIdentifier()).name to visitor.parseExpr(it.expr())
            }, isCopySyntax)
    }
}
