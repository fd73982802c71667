package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser

/**
 * Exactly one of the qualifier keywords is present in the context.
 */
internal class AstVisitorParseQualifierClosure(private val ctx: NplParser.QualifierContext) : () -> Qualifier {
    override fun invoke(): Qualifier =
        when {
            ctx.VAR() != null -> VarQualifier()
            ctx.PRIVATE() != null -> PrivateQualifier()
            ctx.VARARG() != null -> VarargQualifier()
            ctx.OPTIONAL() != null -> OptionalQualifier()
            else -> error("Unknown qualifier '${ctx.text}'")
        }
}
