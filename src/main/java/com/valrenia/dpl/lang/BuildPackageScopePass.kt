/*
 * Gathers the package of each parsed source in forUrl, then after builds one scope per package on
 * IntrinsicScope into packageScopes.
 */
package com.valrenia.dpl.lang

import java.net.URL

class BuildPackageScopePass(
    context: CompilerContext,
    private val parsedSources: Map<URL, List<Statement>>,
    private val packageScopes: MutableMap<Package, Scope>,
) : CompilerPass(context) {

    /**
     * A set, so a package seen in several files gets only one scope.
     */
    val packages = mutableSetOf<Package>()

    override fun forUrl(url: URL) {
        val statements = parsedSources.getValue(url)
        packages += findPackage(context.rootPackage, statements)
    }

    override fun after() {
        for (pkg in packages) {
            packageScopes[pkg] = buildScope(PackageContext(pkg.qualifiedName), IntrinsicScope, pkg.entries)
        }
    }
}
