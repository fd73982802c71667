/*
 * A typed identifier whose text must parse as a UUID; equality and hashing both use the type and
 * the id.
 */
package com.valrenia.npl.lang

import java.util.Objects
import java.util.UUID

data class IdentifierValue(override val type: TypeInstanceRef, val id: TextValue) : Value() {

    init {
        // Malformed text throws IllegalArgumentException, so construction fails.
        UUID.fromString(id.value)
    }

    override fun toString(): String = "${type.name}#$id"

    override fun valuesInside(): List<Value> = emptyList()

    override fun equals(other: Any?): Boolean =
        other is IdentifierValue &&
            type == other.type &&
            id == other.id

    override fun hashCode(): Int = Objects.hash(type, id)
}
