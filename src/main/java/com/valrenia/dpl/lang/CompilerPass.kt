package com.valrenia.dpl.lang

import java.net.URL

/**
 * A pass of the compiler, run with a shared [CompilerContext].
 */
abstract class CompilerPass(val context: CompilerContext) {
    /** Called once, before all files */
    open fun before() {}

    /** Called while iterating through the files one by one */
    open fun forUrl(url: URL) {}

    /** Called once, after all files */
    open fun after() {}

    /**
     * Builds a child scope of [parent] holding [entries], recording shadowing and redefinition errors.
     */
    fun buildScope(scopeContext: ScopeContext, parent: Scope, entries: List<Entry>): Scope =
        if (entries.isEmpty()) {
            // An empty entry list adds no scope level and returns the parent itself.
            parent
        } else {
            // Keyed by name in declaration order; on a duplicate name the last entry wins, so
            // later checks compare each entry against that survivor.
            entries.associateByTo(LinkedHashMap()) { it.name }.let { entryMap ->
                entries.forEach {
                    it.checkShadowing(parent.lookup(it.name))?.let { e -> context.errors += e }
                    // Every error is recorded and the scope is still built, so one pass reports
                    // all problems.
                    it.checkRedefinition(entryMap[it.name], null)?.let { e -> context.errors += e }
                }
                ChildScope(scopeContext, parent, entryMap)
            }
        }
}
