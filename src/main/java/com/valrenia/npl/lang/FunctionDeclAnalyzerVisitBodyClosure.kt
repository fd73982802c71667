/*
 * Reports whether the wrapped body expression produces side effects.
 */
package com.valrenia.npl.lang

internal class FunctionDeclAnalyzerVisitBodyClosure(
    private val body: Expr,
) : () -> Boolean {
    override fun invoke(): Boolean = body.producesSideEffects
}
