/*
 * Statement analyzer whose visit does nothing for its statement type.
 */
package com.valrenia.npl.lang

class NoopStatementAnalyzer<T : Statement>(analyzer: Analyzer) : StatementAnalyzer<T>(analyzer) {

    override fun doVisit(scope: MutableScope, node: T) {
    }

}
