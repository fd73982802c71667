/*
 * A child scope whose entries and node bindings can change during analysis. define checks a new
 * entry for conflicts against this scope, and against the outer scope when the context asks,
 * before storing it. Node lookups fall back to the outer scope when the name is not bound here.
 */
package com.valrenia.npl.lang

import com.google.common.collect.Multimap
import com.google.common.collect.MultimapBuilder

class MutableScope(
    context: ScopeContext,
    outer: Scope,
    entries: Multimap<String, Entry> = MultimapBuilder.hashKeys().arrayListValues().build(),
    val capturing: Boolean = false,
    capturedLexicals: MutableSet<String> = mutableSetOf(),
) : ChildScope(context, outer, entries, capturing, capturedLexicals) {

    override val entries: Multimap<String, Entry> = entries
    private val nodes = mutableMapOf<String, ASTNode>()

    /**
     * Builds a scope with the same context, outer scope and capturing flag, then copies nodes,
     * entries and captured lexicals into new collections, so later changes to the copy leave this
     * scope's collections alone.
     */
    fun copy() =
        MutableScope(context, outer, capturing = capturing).also { newScope ->
            nodes.forEach { (s, node) -> newScope.nodes[s] = node }
            entries.forEach { name, entry -> newScope.entries.put(name, entry) }
            capturedLexicals.forEach { newScope.capturedLexicals.add(it) }
        }

    /**
     * Drops every entry, node binding and captured-lexical mark under the name, in this scope
     * only.
     */
    fun remove(identifier: Identifier) {
        entries.removeAll(identifier.name)
        nodes.remove(identifier.name)
        capturedLexicals.remove(identifier.name)
    }

    fun define(name: String, type: TypeRef, info: SourceInfo, typeTraits: TypeTraits = TypeTraits()) {
        require(info != SourceInfo.EMPTY)

        define(Entry(name, namespace(), type, info, typeTraits))
    }

    private fun define(entry: Entry) {
        entry.checkConflicts(this, entries)

        // The outer scope is checked only when the context enables it; otherwise outer names are
        // not compared.
        if (context.checkConflictsWithParentScope) {
            entry.checkConflicts(outer, outer.entries)
        }

        entries.put(entry.name, entry)
    }

    fun defineNode(name: String, node: ASTNode) {
        nodes[name] = node
    }

    override fun lookupNode(name: String): ASTNode? {
        return nodes[name] ?: outer.lookupNode(name)
    }

}
