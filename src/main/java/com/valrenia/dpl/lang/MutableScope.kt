/*
 * Extends a child scope with definitions added after creation; define builds an entry, rejects
 * shadowing or redefinition by throwing, then stores it, while nodes live in a separate map
 * searched before the outer scope.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class MutableScope(
    context: ScopeContext,
    outer: Scope,
    override val entries: MutableMap<String, Entry> = mutableMapOf(),
    capturing: Boolean = false,
) : ChildScope(context, outer, entries, capturing) {
    private val nodes = mutableMapOf<String, ASTNode>()

    fun define(
        name: String,
        type: TypeOrTypeRef,
        info: SourceInfo,
        mutable: Boolean = true,
        canBeShadowed: Boolean = true
    ) {
        // Every definition must carry real source info; otherwise require throws
        // IllegalArgumentException.
        require(info != SourceInfo.EMPTY)
        define(Entry(name, namespace(), type, info, mutable, canBeShadowed))
    }

    private fun define(entry: Entry) {
        // Both checks run before the write, so a rejected entry never lands in entries.
        entry.checkShadowing(lookup(entry.name))?.let { throw it }
        entry.checkRedefinition(entries[entry.name], namespace())?.let { throw it }
        entries[entry.name] = entry
    }

    fun defineNode(name: String, node: ASTNode) {
        nodes[name] = node
    }

    override fun lookupNode(name: String): ASTNode? {
        return nodes[name] ?: outer.lookupNode(name)
    }
}
