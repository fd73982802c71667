/*
 * Type-checks binary operator expressions. The left operand's type must accept the operator
 * together with the right operand's type, and when it does, the result type is always boolean.
 */
package com.valrenia.npl.lang

class BinOpExprAnalyzer(analyzer: Analyzer) : ExpressionAnalyzer<BinOpExpr>(analyzer) {
    override fun childrenExpr(expr: BinOpExpr): List<Expr> {
        return listOf(expr.left, expr.right)
    }

    override fun computeType(scope: MutableScope, expr: BinOpExpr): TypeRef {
        if (!expr.left.type.accepts(expr.operator, expr.right.type)) {
            throw OperatorOperandCompatibilityErrorException(
                expr.operator.toString(),
                expr.left.type.typeId,
                expr.right.type.typeId,
                expr.source
            )
        }

        // Each flag is true if either operand sets it. For example, a pure left operand and a
        // side-effecting right operand give true.
        expr.hasSideEffects = expr.left.hasSideEffects || expr.right.hasSideEffects
        expr.producesSideEffects = expr.left.producesSideEffects || expr.right.producesSideEffects

        return TypeRef.booleanValue
    }
}
