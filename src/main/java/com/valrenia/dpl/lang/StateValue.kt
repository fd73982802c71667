/*
 * One named state with a modifier that defaults to StateModifier.DEFAULT, typed as StateType.
 */
package com.valrenia.dpl.lang

public class StateValue(
    public val name: String,
    public val modifier: StateModifier = StateModifier.DEFAULT,
) : Value() {
    override val type: Type = StateType

    /**
     * Equality and hashing use only the name, so two states that differ only in modifier compare
     * equal and land in the same hash bucket.
     */
    override fun equals(other: Any?): Boolean = other != null && other is StateValue && name == other.name

    override fun hashCode(): Int = name.hashCode()

    override fun toString(): String = name

    /**
     * Copying to storage hands back this same instance.
     */
    override fun storageCopy(): StateValue = this
}
