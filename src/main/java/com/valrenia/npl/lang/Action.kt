/*
 * Models a named member with a meta type whose equality also compares its annotations.
 */
package com.valrenia.npl.lang

import java.util.Objects

class Action(
    name: String,
    override val type: MetaTypeRef,
    val annotations: List<Annotation> = emptyList(),
) : Member(name, type) {
    /**
     * Annotation lists compare in order, so the same annotations in a different order make two
     * actions unequal.
     */
    override fun equals(other: Any?): Boolean = super.equals(other) && other is Action && this.annotations == other.annotations

    override fun hashCode(): Int = Objects.hash(super.hashCode(), this.annotations)
}
