/*
 * Wraps AstVisitor.parseAnnotations as a function object, so each annotation context can be mapped
 * to an AnnotationStmt.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser

internal class AstVisitorVisitUnionDeclClosure1x1(private val receiver: AstVisitor) : (NplParser.AnnotationContext) -> AnnotationStmt {
    override fun invoke(annotation: NplParser.AnnotationContext): AnnotationStmt {
        return receiver.parseAnnotations(annotation)
    }
}
