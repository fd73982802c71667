/*
 * Returns true when any later statement both references the captured entry under the given name
 * and produces side effects. A reference without side effects, or side effects without the
 * reference, does not count, and an empty list gives false.
 */
package com.valrenia.npl.lang

internal class UsageAnalyzerPassIsCoDependencySafeForRemovalProducesLaterSideEffectsClosure2(
    private val laterStmts: List<IndexedValue<Statement>>,
    private val pass: UsageAnalyzerPass,
    private val name: String,
    private val entry: Entry,
) : () -> Boolean {
    override fun invoke(): Boolean =
        laterStmts.any { (_, laterStmt) ->
            (
                pass.findAllIdentifierEntries(name, laterStmt).contains(
                    entry,
                ) &&
                    laterStmt.producesSideEffects()
            )
        }
}
