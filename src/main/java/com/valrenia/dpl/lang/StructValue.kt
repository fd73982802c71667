/*
 * Struct instance: a prototype reference that also serves as its type, plus a map of named slot
 * values.
 */
package com.valrenia.dpl.lang

import java.util.Objects

public class StructValue(
    public val protoRef: ProtoRef,
    public val slots: Map<String, Value>,
) :
    Value() {
    override val type: ProtoRef = protoRef

    /**
     * Two structs are equal only when both the prototype reference and every slot entry match.
     */
    override fun equals(other: Any?): Boolean =
        other is StructValue && protoRef == other.protoRef && slots == other.slots

    override fun hashCode(): Int = Objects.hash(protoRef, slots)

    /**
     * With typeId P and slots x=1, y=2 this prints "P { x: 1, y: 2 }".
     */
    override fun toString(): String = "${type.typeId} { ${slots.entries.joinToString { "${it.key}: ${it.value}" } } }"

    /**
     * Each slot value is copied through its own storageCopy, while the prototype reference is
     * kept.
     */
    public override fun storageCopy(): StructValue = StructValue(protoRef, slots.mapValues { it.value.storageCopy() })
}
