/*
 * Reports whether the co-dependent variable is updated. It checks for any binding whose left-hand
 * name matches and resolves to the same entry in its own scope, and otherwise for stmt itself
 * being a VariableDecl that resolves to that entry.
 */
package com.valrenia.npl.lang

internal class UsageAnalyzerPassIsSafeForRemovalAnyUpdateToCoDependencyClosure2(
    private val stmt: Statement,
    private val coDepEntry: Entry,
    private val allVariableBindings: Lazy<List<VariableBinding>>,
    private val coDepName: String,
) : () -> Boolean {
    override fun invoke(): Boolean {
        val bindingMatches =
            allVariableBindings.value.any {
                it.lhs.name == coDepName &&
                    it.scope?.lookup(it.lhs.name) == coDepEntry
            }
        if (bindingMatches) return true

        val entry =
            when (stmt) {
                is VariableDecl -> stmt.scope?.lookup(stmt.bind.name)
                else -> null
            }
        return entry == coDepEntry
    }
}
