/*
 * Once the pass finishes, it builds a scope from the entries of each subpackage under the root's
 * lang package and stores it in the shared reference.
 */
package com.valrenia.npl.lang

import java.util.concurrent.atomic.AtomicReference

class BuildStdlibScopePass(context: CompilerContext, private val stdlibScope: AtomicReference<Scope>) : CompilerPass(context) {
    override fun after() {
        val values = context.rootPackage.root.getSubpackage("lang").getSubpackages().flatMap { it.getEntries() }
        stdlibScope.set(buildScope(StdlibContext, IntrinsicScope, values))
    }
}
