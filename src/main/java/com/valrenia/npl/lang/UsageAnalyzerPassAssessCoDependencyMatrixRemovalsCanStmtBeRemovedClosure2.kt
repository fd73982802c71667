/*
 * For each true column in a co-dependency matrix row, builds a deferred check of whether that
 * column's variable can be removed, using the captured statement, matrix, return statements and
 * block. Nothing runs until the returned lambdas are invoked.
 */
package com.valrenia.npl.lang

internal class UsageAnalyzerPassAssessCoDependencyMatrixRemovalsCanStmtBeRemovedClosure2(
    private val columns: Iterable<IndexedValue<Boolean>>,
    private val pass: UsageAnalyzerPass,
    private val idxToVar: List<VariableDecl>,
    private val coDepMatrix: Array<Array<Boolean>>,
    private val stmt: Statement,
    private val returnStmts: List<ReturnStmt>,
    private val node: BlockExpr,
) : () -> List<() -> Boolean> {
    override fun invoke(): List<() -> Boolean> =
        columns.filter { it.value }
            .map { column ->
                {
                    pass.isSafeForRemoval(
                        column.index, idxToVar, coDepMatrix, stmt, returnStmts, node,
                    )
                }
            }
}
