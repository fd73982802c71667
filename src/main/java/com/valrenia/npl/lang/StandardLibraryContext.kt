package com.valrenia.npl.lang

/**
 * A scope context associated with the standard library.
 */
object StandardLibraryContext : ScopeContext()
