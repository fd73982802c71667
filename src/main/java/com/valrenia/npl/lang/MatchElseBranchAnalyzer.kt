/*
 * Accepts an else branch only when no else came before and some cases remain unmatched.
 */
package com.valrenia.npl.lang

class MatchElseBranchAnalyzer(analyzer: Analyzer) : MatchBranchAnalyzer<MatchElseBranch>(analyzer) {
    override fun visitCondition(
        scope: MutableScope,
        expr: MatchElseBranch,
    ) {
        val context = scope.context as MatchContext<*>
        if (context.hasElse) {
            throw DuplicateElseBranchErrorException(expr.source)
        } else if (context.isExhaustive()) {
            throw UnreachableElseBranchErrorException(expr.source)
        }
        if (context is TypeMatchContext) {
            context.name?.let {
                // The named subject is narrowed to the still-unmatched types within this branch.
                scope.flow = scope.flow.withCast(it, context.unmatchedSimplified())
            }
        }
        // Marking everything matched and setting hasElse makes any later branch an error.
        context.setAllMatched()
        context.hasElse = true
    }
}
