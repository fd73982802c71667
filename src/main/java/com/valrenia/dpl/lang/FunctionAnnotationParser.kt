/*
 * Wraps visitor.parseAnnotations as a function over AnnotationContext. It behaves the same as
 * MemberAnnotationParser but is a separate class.
 */
package com.valrenia.dpl.lang

import com.valrenia.npl.grammar.NplParser

private class FunctionAnnotationParser(
    private val visitor: AstVisitor,
) : (NplParser.AnnotationContext) -> AnnotationStmt {
    override fun invoke(ctx: NplParser.AnnotationContext): AnnotationStmt = visitor.parseAnnotations(ctx)
}
