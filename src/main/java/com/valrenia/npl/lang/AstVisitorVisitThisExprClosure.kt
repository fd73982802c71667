/*
 * Closure that builds a fresh ThisExpr on each call.
 */
package com.valrenia.npl.lang

internal object AstVisitorVisitThisExprClosure : () -> ThisExpr {
    override fun invoke(): ThisExpr = ThisExpr()
}
