/*
 * Sealed scope-context subtype for thunk scopes; subclasses must share this package and module.
 */
package com.valrenia.dpl.lang

sealed class ThunkScopeContext : ScopeContext()
