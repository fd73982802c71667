/*
 * Tracks which names have a narrowed (smart-cast) type on the current path, and whether that path
 * always returns. Every operation builds a new Flow instead of changing this one, and intersection
 * merges two branches.
 */
package com.valrenia.dpl.lang

class Flow private constructor(private val smartCast: Map<String, TypeOrTypeRef>, val alwaysReturns: Boolean) {
    constructor() : this(emptyMap(), false)

    /**
     * A null or always-returning branch adds nothing, so the other branch wins; otherwise only
     * names cast on both sides survive, e.g. x:A here and x:B there gives DisjointType([A,
     * B]).simplify().
     */
    fun intersection(other: Flow?): Flow =
        when {
            other == null -> this
            other.alwaysReturns -> this
            alwaysReturns -> other
            else ->
                (smartCast.asSequence() + other.smartCast.asSequence())
                    .groupBy({ it.key }, { it.value })
                    .filterValues { it.size == 2 }
                    .mapValues { (_, v) -> DisjointType(v).simplify() }
                    .let { Flow(it, false) }
        }

    fun withCast(
        name: String,
        type: TypeOrTypeRef,
    ): Flow {
        return smartCast.toMutableMap().apply { put(name, type) }.let { Flow(it, alwaysReturns) }
    }

    fun withoutCast(names: Collection<String>): Flow =
        smartCast
            .toMutableMap()
            .also { map -> names.forEach { map.remove(it) } }
            .let { Flow(it, alwaysReturns) }

    fun typeOf(name: String) = smartCast[name]

    /**
     * Returning ends the path, so every cast is dropped and alwaysReturns is set.
     */
    fun withReturn() =
        Flow(emptyMap(), true)
}
