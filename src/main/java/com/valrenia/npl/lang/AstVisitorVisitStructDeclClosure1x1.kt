/*
 * Struct annotations are parsed by delegating to AstVisitor.parseAnnotations; a receiver of
 * another type throws ClassCastException on invoke.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser

internal class AstVisitorVisitStructDeclClosure1x1(private val receiver: Any) : Function1<NplParser.AnnotationContext, AnnotationStmt> {
    override fun invoke(annotation: NplParser.AnnotationContext): AnnotationStmt = (receiver as AstVisitor).parseAnnotations(annotation)
}
