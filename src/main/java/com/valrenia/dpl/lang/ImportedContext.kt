/*
 * Shared singleton scope context that adds no members to ScopeContext.
 */
package com.valrenia.dpl.lang

object ImportedContext : ScopeContext() {
}
