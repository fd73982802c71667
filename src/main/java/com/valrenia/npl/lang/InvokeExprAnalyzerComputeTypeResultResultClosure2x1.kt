/*
 * Resolves a name to a parameter of the held function type through findLastParameter, possibly
 * null.
 */
package com.valrenia.npl.lang

internal class InvokeExprAnalyzerComputeTypeResultResultClosure2x1(private val functionType: FunctionType) : (String) -> Parameter? {
    override fun invoke(it: String): Parameter? { return functionType.findLastParameter(it) }
}
