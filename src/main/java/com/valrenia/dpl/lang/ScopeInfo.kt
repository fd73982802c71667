/*
 * Pairs a scope from scopeInfoOf with its accumulated capturing child scopes.
 */
package com.valrenia.dpl.lang

data class ScopeInfo(
    val scope: Scope,
    val capturingScopes: List<ChildScope>,
)
