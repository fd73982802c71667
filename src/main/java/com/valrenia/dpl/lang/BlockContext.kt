package com.valrenia.dpl.lang

/**
 * Singleton scope context for blocks, adding no state of its own.
 */
object BlockContext : ScopeContext()
