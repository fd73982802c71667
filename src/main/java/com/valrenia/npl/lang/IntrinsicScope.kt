/*
 * Builds one root scope holding the builtin types and answers name lookups from it. At startup,
 * init copies each entry of Builtins.types into a multimap keyed by name. Later lookups read that
 * map. Queries about return constraints or enclosing action and protocol scopes find nothing here
 * and yield null.
 */
package com.valrenia.npl.lang

import com.google.common.collect.ListMultimap
import com.google.common.collect.Multimap
import com.google.common.collect.MultimapBuilder
import com.valrenia.npl.lang.runtime.builtins.Builtins

/**
 * The root scope: it has no parent and holds only builtin types, so every lookup chain ends here.
 */
object IntrinsicScope : Scope() {
    override val context = GlobalContext

    override val entries: Multimap<String, Entry>

    /**
     * The entries are built in a local map and assigned once at the end, so the field is set only
     * after every builtin is defined.
     */
    init {
        // Array-list values keep several entries per name, so overloaded builtins can share a
        // name.
        val entries = MultimapBuilder.hashKeys().arrayListValues().build<String, Entry>()

        // Each builtin keeps its deprecated and experimental flags and messages, so uses of it can
        // be flagged later.
        Builtins.types.forEach { (name, type) ->
            entries.define(
                name,
                type.typeRef,
                type.isDeprecated,
                type.isExperimental,
                type.deprecatedMessage,
                type.experimentalMessage,
            )
        }

        this.entries = entries
    }

    override fun namespace(): String = ""

    /**
     * Scope info is returned only when at least one entry has this name; null tells the caller the
     * name is not defined here.
     */
    override fun scopeInfoOf(
        name: String,
        capturingScopes: List<ChildScope>,
    ): ScopeInfo? = when (entries.get(name).isNotEmpty()) {
        true -> ScopeInfo(this, capturingScopes)
        else -> null
    }

    /**
     * Builtins have no AST node to return.
     */
    override fun lookupNode(name: String): Nothing? = null

    override fun lookupAll(name: String) = entries.get(name).toList()

    /**
     * The name's entries are filtered by the predicate, and the matches go to zeroOrOne.
     */
    override fun lookup(
        name: String,
        predicate: (entry: Entry) -> Boolean,
    ): Entry? = entries.get(name).filter(predicate).zeroOrOne()

    override fun returnConstraint(): TypeRef? = null

    override fun findEnclosingActionScope(): Scope? = null

    override fun findEnclosingProtocolScope(): Scope? = null

    /**
     * Builtin entries are marked as not shadowable and carry SourceInfo.EMPTY as their source.
     */
    private fun ListMultimap<String, Entry>.define(
        name: String,
        type: TypeRef,
        isDeprecated: Boolean,
        isExperimental: Boolean,
        deprecatedMessage: String? = null,
        experimentalMessage: String? = null,
    ) = put(
        name,
        Entry(
            name,
            "",
            type,
            SourceInfo.EMPTY,
            TypeTraits(
                isDeprecated = isDeprecated,
                isExperimental = isExperimental,
                deprecatedMessage = deprecatedMessage,
                experimentalMessage = experimentalMessage,
                canBeShadowed = false,
            ),
        ),
    )
}
