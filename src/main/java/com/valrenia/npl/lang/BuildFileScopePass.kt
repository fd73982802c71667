/*
 * For each source URL, records the already built scope of the package that the file's statements
 * declare.
 */
package com.valrenia.npl.lang

import java.net.URL

internal class BuildFileScopePass(
    context: CompilerContext,
    private val parsedSources: Map<URL, List<Statement>>,
    private val packageScopes: Map<Package, Scope>,
    private val fileScopes: MutableMap<URL, Scope>,
) : CompilerPass(context) {
    override fun forUrl(url: URL) {
        val statements = parsedSources.getValue(url)
        val pkg = context.rootPackage.findPackage(statements)
        fileScopes[url] = packageScopes.getValue(pkg)
    }
}

internal fun RootPackage.findPackage(statements: List<Statement>): Package {
    // Throws unless there is exactly one package statement; the qualified name is then walked from
    // the root, so a.b resolves as root, then a, then b.
    return statements.filterIsInstance<PackageStmt>().single().qualifiedName.fold(root) { pkg, id ->
        pkg.getSubpackage(id.name)
    }
}
