/*
 * Holds the facts flow analysis tracks at one point in code: a narrowed type per variable name,
 * whether the path always returns, and a dead-code flag. Every modifier returns a new Flow, so a
 * caller can keep the old state for another branch. At a join, intersection keeps only casts known
 * on both sides.
 */
package com.valrenia.npl.lang

/**
 * Flow analysis helper. Contains the state of smartcasts, and early returns.
 */
internal class Flow private constructor(
    private val smartCast: Map<String, TypeRef>,
    val alwaysReturns: Boolean,
    val deadCodeRemovalEnabled: Boolean,
) {
    constructor() : this(emptyMap(), false, true)

    fun intersection(other: Flow?): Flow {
        return when {
            other == null -> this
            // A branch that always returns never reaches the join, so the other branch's casts
            // win; for example, if the else branch returns, the if branch's casts survive.
            other.alwaysReturns -> this
            this.alwaysReturns -> other
            else -> {
                // keep only casts known on both branches, joined into one disjoint type
                val smartCast = (smartCast.asSequence() + other.smartCast.asSequence())
                    .groupBy({ it.key }, { it.value })
                    .filterValues { it.size == 2 }
                    .mapValues { DisjointTypeRef(it.value.map { t -> t.asTypeInstanceRef() }).simplify() }
                // The merged flow falls through, and dead-code removal is switched back on
                // whatever either input had.
                Flow(
                    smartCast = smartCast,
                    alwaysReturns = false,
                    deadCodeRemovalEnabled = true,
                )
            }
        }
    }

    fun withCast(name: String, type: TypeRef): Flow {
        val smartCastAmended = smartCast.toMutableMap()
        smartCastAmended[name] = type
        return Flow(
            smartCast = smartCastAmended,
            alwaysReturns = this.alwaysReturns,
            deadCodeRemovalEnabled = this.deadCodeRemovalEnabled,
        )
    }

    fun withoutCast(names: Collection<String>): Flow {
        val smartCastAmended = smartCast.toMutableMap()
        names.forEach { smartCastAmended.remove(it) }
        return Flow(
            smartCast = smartCastAmended,
            alwaysReturns = this.alwaysReturns,
            deadCodeRemovalEnabled = this.deadCodeRemovalEnabled,
        )
    }

    fun typeOf(name: String): TypeRef? = smartCast[name]

    /**
     * A return drops all casts and resets the dead-code flag to enabled.
     */
    fun withReturn() = Flow(emptyMap(), true, true)

    fun withDeadCodeRemovalDisabled() = Flow(
        smartCast = this.smartCast,
        alwaysReturns = this.alwaysReturns,
        deadCodeRemovalEnabled = false
    )
}
