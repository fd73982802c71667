package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser

/**
 * Parses one qualifier of a typed identifier.
 */
internal class AstVisitorParseTypedIdentifierModifiersClosure1x1(private val visitor: AstVisitor) : (NplParser.QualifierContext) -> Qualifier {
    override fun invoke(ctx: NplParser.QualifierContext): Qualifier = visitor.parseQualifier(ctx)
}
