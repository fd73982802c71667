/*
 * Builds an AnnotationStmt from the annotation node's IDENTIFIER token text, which is read only
 * when the provider is invoked.
 */
package com.valrenia.dpl.lang

import com.valrenia.npl.grammar.NplParser

private class AnnotationStmtProvider(
    private val ctx: NplParser.AnnotationContext,
) : () -> AnnotationStmt {
    override fun invoke(): AnnotationStmt = AnnotationStmt(ctx.IDENTIFIER().text)
}
