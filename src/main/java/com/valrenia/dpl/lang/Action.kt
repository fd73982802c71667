/*
 * An action member that carries its action type plus a list of annotations.
 */
package com.valrenia.dpl.lang

import java.util.Objects

class Action(
    name: String,
    override val type: ActionType,
    val annotations: List<Annotation> = emptyList(),
) : Member(name, type) {
    /**
     * Equal only when the base member check passes and both annotation lists match element by
     * element in order.
     */
    override fun equals(other: Any?): Boolean =
        super.equals(other) &&
            other is Action &&
            annotations == other.annotations

    override fun hashCode(): Int = Objects.hash(super.hashCode(), annotations)
}
