/*
 * Analyzer that gives every expression it visits one fixed type.
 */
package com.valrenia.npl.lang

class LiteralAnalyzer<T : Expr>(analyzer: Analyzer, val type: TypeRef) : ExpressionAnalyzer<T>(analyzer) {
    override fun computeType(scope: MutableScope, expr: T): TypeRef = type
}
