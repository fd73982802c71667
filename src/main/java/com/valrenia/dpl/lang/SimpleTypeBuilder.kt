/*
 * Builds a SimpleTypeExpr from a type identifier plus its type arguments. Each argument goes
 * through SimpleTypeExprsMapper.
 */
package com.valrenia.dpl.lang

import com.valrenia.npl.grammar.NplParser.SimpleTypeContext

class SimpleTypeBuilder(private val visitor: AstVisitor, private val ctx: SimpleTypeContext) : () -> SimpleTypeExpr {
    override fun invoke(): SimpleTypeExpr {
        val ident = visitor.visitTypeIdentifier(ctx.typeIdentifier())
        // The safe calls pass null to optionalList when no typeParameters node was written.
        return SimpleTypeExpr(
            ident,
            AstVisitor.optionalList(
                ctx.typeParameters()?.typeExprList()?.typeExpr(),
                SimpleTypeExprsMapper(visitor),
            ),
        )
    }
}
