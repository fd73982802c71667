/*
 * A single variant tied to a ProtoRef, which also acts as its type. Equality and hashing use both
 * fields, and toString joins the type id and the variant with a dot, giving Color.Red for typeId
 * Color.
 */
package com.valrenia.dpl.lang

import java.util.Objects

class EnumValue(
    val protoRef: ProtoRef,
    val variant: String,
) : Value() {
    override val type: ProtoRef
        get() = protoRef

    override fun equals(other: Any?) =
        other is EnumValue && protoRef == other.protoRef && variant == other.variant

    override fun hashCode() = Objects.hash(protoRef, variant)

    override fun toString() = "${type.typeId}.$variant"

    override fun storageCopy() = this
}
