/*
 * Wraps the visitor's visitFunctionDecl as a function value, mapping each function declaration
 * context to one FunctionDecl.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser

internal class AstVisitorVisitProtocolDeclFunctionsClosure1x1(receiver: AstVisitor) : (NplParser.FunctionDeclContext) -> FunctionDecl {
    private val visitor = receiver::visitFunctionDecl

    override fun invoke(context: NplParser.FunctionDeclContext): FunctionDecl {
        return visitor(context)
    }
}
