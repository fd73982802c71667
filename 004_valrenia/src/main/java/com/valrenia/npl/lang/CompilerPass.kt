package com.valrenia.npl.lang

import com.google.common.collect.MultimapBuilder
import java.net.URL

open class CompilerPass(val context: CompilerContext) {
    open fun before() {}

    open fun forUrl(url: URL) {}

    open fun after() {}

    fun buildScope(
        scopeContext: ScopeContext,
        parent: Scope,
        entries: List<Entry>,
    ): Scope {
        // With no entries the parent is returned as is, so no empty child scope is added to the
        // chain.
        if (entries.isEmpty()) {
            return parent
        }

        val map = MultimapBuilder.hashKeys().arrayListValues().build<Any, Entry>()
        // All names are added before any conflict check, so entries in the same batch are checked
        // against one another as well as against the parent.
        entries.forEach { map.put(it.name, it) }
        entries.forEach { checkConflicts(it, parent, map) }

        return ChildScope(scopeContext, parent, map)
    }
}
