/*
 * A single shared scope context that adds nothing to ScopeContext.
 */
package com.valrenia.npl.lang

@Suppress("unused")
object SourceContext : ScopeContext()
