/*
 * Base class for compiler passes, which the compiler drives as before, then forUrl for every
 * source URL, then after. It also holds helpers that build a child scope and check each new entry
 * for shadowing and redefinition.
 */
package com.valrenia.npl.lang

import com.google.common.collect.MultimapBuilder
import java.net.URL
import com.google.common.collect.Multimap
import com.valrenia.npl.lang.runtime.builtins.Builtins

open class CompilerPass(val context: CompilerContext) {
    open fun before() {}

    open fun forUrl(url: URL) {}

    open fun after() {}

    fun buildScope(
        scopeContext: ScopeContext,
        parent: Scope,
        entries: List<Entry>,
    ): Scope {
        // Empty entries add no new scope level, so the parent itself is returned.
        if (entries.isEmpty()) {
            return parent
        }

        val map = MultimapBuilder.hashKeys().arrayListValues().build<String, Entry>()
        entries.forEach { map.put(it.name, it) }
        // This runs only after the map is complete, so if two entries are both named x, each one
        // sees the other as a redefinition.
        entries.forEach { it.checkConflicts(parent, map) }

        return ChildScope(scopeContext, parent, map)
    }
}

/**
 * An entry is never reported against itself, whether it is found through the scope or through the
 * map.
 */
private fun Entry.shadowingCandidates(lookupScope: Scope) = lookupScope.lookupAll(name).filter { it != this }

private fun Entry.redefinitionCandidates(entryMap: Multimap<String, Entry>) = entryMap[name].filter { it != this }

/**
 * Checks this entry for shadowing of entries visible in [lookupScope] and for redefinition of entries in [entryMap].
 */
fun Entry.checkConflicts(
    lookupScope: Scope,
    entryMap: Multimap<String, Entry>,
) {
    shadowingCandidates(lookupScope).forEach { checkShadowing(it, Builtins.nonStandardIntrinsicTypes) }
    redefinitionCandidates(entryMap).forEach { checkRedefinition(it) }
}
