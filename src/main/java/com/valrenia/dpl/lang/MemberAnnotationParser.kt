/*
 * Turns the visitor's annotation parsing into a function over AnnotationContext, so it can be
 * handed to code that maps lists of annotations.
 */
package com.valrenia.dpl.lang

import com.valrenia.npl.grammar.NplParser

private class MemberAnnotationParser(
    private val visitor: AstVisitor,
) : (NplParser.AnnotationContext) -> AnnotationStmt {
    override fun invoke(ctx: NplParser.AnnotationContext): AnnotationStmt = visitor.parseAnnotations(ctx)
}
