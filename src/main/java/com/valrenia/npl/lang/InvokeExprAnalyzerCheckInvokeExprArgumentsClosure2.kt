/*
 * Wraps a type's display string in single quotes, turning X into 'X'.
 */
package com.valrenia.npl.lang

internal object InvokeExprAnalyzerCheckInvokeExprArgumentsClosure2 : (TypeRef) -> CharSequence {
    override fun invoke(it: TypeRef): CharSequence { return "'" + it.toDisplayString() + "'" }
}
