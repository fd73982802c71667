/*
 * After all files, gathers the entries of every subpackage under lang, builds a scope from them on
 * top of IntrinsicScope, and publishes it through the shared reference.
 */
package com.valrenia.npl.lang

import java.util.concurrent.atomic.AtomicReference

internal class BuildStandardLibraryScopePass(
    context: CompilerContext,
    private var standardLibraryScope: AtomicReference<Scope>,
) : CompilerPass(context) {
    override fun after() {
        val stdlibPackages = context.rootPackage.root.getSubpackage("lang").getSubpackages()
        val destination = stdlibPackages.flatMap { it.getEntries() }
        standardLibraryScope.set(buildScope(StandardLibraryContext, IntrinsicScope, destination))
    }
}
