/*
 * Sealed base for scope contexts; its subclasses must share this module and package.
 */
package com.valrenia.npl.lang

sealed class ThunkScopeContext : ScopeContext()
