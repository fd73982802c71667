package com.valrenia.npl.lang

/**
 * The [ScopeContext] of the global scope.
 */
object GlobalContext : ScopeContext()
