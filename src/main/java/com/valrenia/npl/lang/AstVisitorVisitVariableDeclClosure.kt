package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser

/**
 * Builds a local variable declaration from its optionally typed name and its value.
 */
internal class AstVisitorVisitVariableDeclClosure(
    private val ctx: NplParser.VariableDeclContext,
    private val visitor: AstVisitor,
) : () -> VariableDecl {
    override fun invoke(): VariableDecl {
        val lhs = visitor.parseOptionallyTypedIdentifier(ctx.optionallyTypedIdentifier())
        // A declaration without var still parses, with a deprecation warning.
        if (!lhs.hasVar) {
            visitor.warnings.add(DeclarationWithoutVarDeprecatedWarningException(AstBuilder.getSourceInfo(ctx)))
        }
        return VariableDecl(lhs, visitor.parseExpr(ctx.expr()))
    }
}
