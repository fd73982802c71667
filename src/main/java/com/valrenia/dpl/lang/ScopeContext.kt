/*
 * Sealed marker type for the context a Scope is attached to.
 */
package com.valrenia.dpl.lang

sealed class ScopeContext
