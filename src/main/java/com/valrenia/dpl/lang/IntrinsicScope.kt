/*
 * Root scope of built-in names, built once into an immutable map when the object initialises.
 * Lookups read only that map, and the protocol, action and return-constraint queries give null
 * because no scope encloses it.
 */
package com.valrenia.dpl.lang

import com.valrenia.dpl.lang.runtime.BuiltinsLookup
import com.valrenia.dpl.lang.runtime.builtins.Builtins
import com.valrenia.util.SourceInfo

object IntrinsicScope : Scope() {
    override val context: GlobalContext = GlobalContext
    override val entries: Map<String, Entry> =
        buildMap {
            fun define(
                name: String,
                type: Type,
            ) {
                // Every entry is immutable, with an empty second field and empty source info. A
                // later put replaces an earlier one, so a function overwrites a type of the same
                // name.
                put(name, Entry(name, "", type, SourceInfo.EMPTY, isMutable = false))
            }

            Builtins.types.forEach { (name, type) -> define(name, type) }
            Builtins.functions.forEach { (name, value) -> define(name, value.type) }
            BuiltinsLookup.get(UnknownType).forEach { (name, value) ->
                define(name, value.type)
            }
        }

    override fun namespace(): String = ""

    override fun findEnclosingProtocolScope(): Scope? = null

    override fun findEnclosingActionScope(): Scope? = null

    override fun returnConstraint(): Type? = null

    override fun lookup(name: String): Entry? = entries[name]

    override fun lookupNode(name: String): Nothing? = null

    /**
     * Gives scope info only for names defined here, passing the capturing scopes through
     * unchanged.
     */
    override fun scopeInfoOf(
        name: String,
        capturingScopes: List<ChildScope>,
    ): ScopeInfo? = if (entries.containsKey(name)) ScopeInfo(this, capturingScopes) else null
}
