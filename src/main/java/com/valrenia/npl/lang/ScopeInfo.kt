/*
 * Pairs a scope with a list of its capturing child scopes.
 */
package com.valrenia.npl.lang

data class ScopeInfo(val scope: Scope, val capturingScopes: List<ChildScope>)
