/*
 * Builds a scope from the given entries on top of each file's current scope and stores the result
 * back for that URL.
 */
package com.valrenia.npl.lang

import java.net.URL

internal class BuildScopePass(
    context: CompilerContext,
    private val entries: List<Entry>,
    private val scopeContext: ScopeContext,
    private val fileScopes: MutableMap<URL, Scope>,
) : CompilerPass(context) {
    override fun forUrl(url: URL) {
        // A file with no recorded scope starts from IntrinsicScope.
        val rootScope = fileScopes[url] ?: IntrinsicScope
        fileScopes[url] = buildScope(scopeContext, rootScope, entries)
    }
}
