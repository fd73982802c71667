/*
 * Resolves which package a parsed file belongs to by walking its package name down from root.
 */
package com.valrenia.dpl.lang

internal fun RootPackage.findPackage(statements: List<Statement>): Package {
    // Zero or several package statements give an empty path, so the fold returns root itself.
    val packages = statements.filterIsInstance<PackageStmt>()
        .singleOrNull()
        ?.qualifiedName
        ?: emptyList<Identifier>()

    return packages.fold(root) { acc: Package, identifier ->
        acc.getSubpackage(identifier.name)
    }
}
