/*
 * Builds an AnnotationStmt from the annotation node's IDENTIFIER token text, which is read only
 * when the closure is invoked. The optional text literal becomes the annotation's message.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser

internal class AstVisitorParseAnnotationsClosure(
    private val ctx: NplParser.AnnotationContext,
    private val visitor: AstVisitor,
) : () -> AnnotationStmt {
    override fun invoke(): AnnotationStmt =
        AnnotationStmt(ctx.IDENTIFIER().text, ctx.TEXT_LITERAL()?.let { visitor.parseText(it) })
}
