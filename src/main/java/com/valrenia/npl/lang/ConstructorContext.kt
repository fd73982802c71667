/*
 * Singleton scope context for constructors that turns on conflict checking against the parent
 * scope.
 */
package com.valrenia.npl.lang

object ConstructorContext : ScopeContext() {
    override val checkConflictsWithParentScope = true
}
