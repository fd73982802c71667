/*
 * Holds a map from keys to string sets, and the constructors build it by merging repeated keys
 * with set union.
 */
package com.valrenia.npl.lang

/**
 * Represents the claims associated to a _Party_.
 */
data class Claims(val value: Map<String, Set<String>> = emptyMap()) {
    /**
     * For example, pairs (a,{x}) and (a,{y}) give a mapped to {x,y}.
     */
    constructor(vararg claims: Pair<String, Set<String>>) : this(
        claims.fold(mutableMapOf()) { acc, (f, s) ->
            acc.apply {
                merge(f, s) { a, b -> a + b }
            }
        },
    )

    private constructor(vararg claims: Claims) : this(
        claims.map { it.value }.reduce { acc, clm ->
            (acc.keys + clm.keys).associateWith { k -> acc.getOrDefault(k, emptySet()) union clm.getOrDefault(k, emptySet()) }
        },
    )

    constructor(party: PartyValue) : this(party.claims)
}
