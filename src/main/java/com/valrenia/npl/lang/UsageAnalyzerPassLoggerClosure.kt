/*
 * A logger callback that does nothing when invoked.
 */
package com.valrenia.npl.lang

internal object UsageAnalyzerPassLoggerClosure : () -> Unit {
    override fun invoke() {}
}
