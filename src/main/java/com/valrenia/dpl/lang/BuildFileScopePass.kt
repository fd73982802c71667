/*
 * Compiler pass that maps each source URL to the scope of the package its statements belong to.
 */
package com.valrenia.dpl.lang

import java.net.URL

class BuildFileScopePass(
    context: CompilerContext,
    private val parsedSources: Map<URL, List<Statement>>,
    private val packageScopes: Map<Package, Scope>,
    private val fileScopes: MutableMap<URL, Scope>,
) : CompilerPass(context) {

    override fun forUrl(url: URL) {
        val statements = parsedSources.getValue(url)
        val pkg = findPackage(context.rootPackage, statements)
        // getValue throws if no scope exists for this package, so the package scopes must already
        // be filled.
        fileScopes[url] = packageScopes.getValue(pkg)
    }
}
