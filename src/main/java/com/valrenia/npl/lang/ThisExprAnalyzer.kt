package com.valrenia.npl.lang

/**
 * Types this by looking up the identifier named this in the current scope.
 */
class ThisExprAnalyzer(analyzer: Analyzer) : ExpressionAnalyzer<ThisExpr>(analyzer) {
    override fun computeType(
        scope: MutableScope,
        expr: ThisExpr,
    ): TypeRef {
        return scope.typeOf(Identifier("this"))
    }
}
