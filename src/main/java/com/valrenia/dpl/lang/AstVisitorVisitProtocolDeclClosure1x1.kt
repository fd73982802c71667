/*
 * Wraps the visitor's parseAnnotations as a function value, so each annotation context maps to one
 * AnnotationStmt.
 */
package com.valrenia.dpl.lang

import com.valrenia.npl.grammar.NplParser

internal class AstVisitorVisitProtocolDeclClosure1x1(receiver: AstVisitor) : (NplParser.AnnotationContext) -> AnnotationStmt {
    private val visitor = receiver::parseAnnotations

    override fun invoke(context: NplParser.AnnotationContext): AnnotationStmt {
        return visitor(context)
    }
}
