/*
 * Singleton ScopeContext, so every reference is one shared instance.
 */
package com.valrenia.dpl.lang

object SourceContext : ScopeContext()
