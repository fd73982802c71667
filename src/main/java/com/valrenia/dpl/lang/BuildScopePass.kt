/*
 * Wraps each file's current scope, or IntrinsicScope if the file has none yet, in a scope built
 * from the given entries and scope context, and stores that back as the file's scope.
 */
package com.valrenia.dpl.lang

import java.net.URL

class BuildScopePass(
    context: CompilerContext,
    // NB, entries here overrides entries from namespace scopes
    private val entries: List<Entry>,
    private val scopeContext: ScopeContext,
    private val fileScopes: MutableMap<URL, Scope>,
) : CompilerPass(context) {
    override fun forUrl(url: URL) {
        val rootScope = fileScopes[url] ?: IntrinsicScope
        fileScopes[url] = buildScope(scopeContext, rootScope, entries)
    }
}
