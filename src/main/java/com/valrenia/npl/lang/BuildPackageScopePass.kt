/*
 * Collects packages from source files that pass the filter and registers each file's tagged
 * location; once all files are seen, it builds one scope per package on top of the shared standard
 * library scope.
 */
package com.valrenia.npl.lang

import java.net.URL
import java.util.concurrent.atomic.AtomicReference

internal class BuildPackageScopePass(
    context: CompilerContext,
    private val parsedSources: Map<URL, List<Statement>>,
    private val packageScopes: MutableMap<Package, Scope>,
    private val standardLibraryScope: AtomicReference<Scope>,
    private val filter: (URL) -> Boolean,
    private val tagger: (String) -> String,
) : CompilerPass(context) {
    val packages: MutableSet<Package> = mutableSetOf()

    override fun forUrl(url: URL) {
        // A rejected file registers no location and adds no package.
        if (!filter(url)) {
            return
        }
        val statements = parsedSources.getValue(url)
        val pkg = context.rootPackage.findPackage(statements)
        val taggedFileLocation = tagger(fileLocation(url, pkg))
        packages += pkg
        context.addPackageFileForUrl(url, taggedFileLocation)
    }

    private fun fileLocation(url: URL, pkg: Package): String {
        // Keeps only the last path segment of the URL and prefixes it with the package's qualified
        // name.
        val file = url.file.substringAfterLast('/')
        return "${pkg.qualifiedName}/$file"
    }

    override fun after() {
        // Runs once after all files and reads the standard library scope only at this point;
        // because packages is a set, each package gets a single scope even when several files
        // declare it.
        packages.forEach { pkg ->
            val context = PackageContext(pkg.qualifiedName)
            packageScopes[pkg] = buildScope(context, standardLibraryScope.get(), pkg.getEntries())
        }
    }
}
