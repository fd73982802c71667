/*
 * Represents a protocol instance as an id, a type reference and an immutable frame of slots;
 * updates build a new instance rather than changing this one.
 */
package com.valrenia.dpl.lang

import com.valrenia.dpl.lang.runtime.ImmutableFrame

class ProtocolValue(
    val id: String,
    val type: ProtoRef,
    val frame: ImmutableFrame = ImmutableFrame(emptyMap()),
) {
    fun toReference() = ProtocolReferenceValue(id, type.typeId)
    /**
     * Copies each existing slot with storageCopy, then adds or replaces key with value, which is
     * stored without copying.
     */
    fun withValue(key: String, value: Value) =
        ProtocolValue(
            id,
            type,
            ImmutableFrame(frame.slots.mapValues { it.value.storageCopy() } + (key to value)),
        )

    fun getState(): StateValue = frame.load(CURRENT_STATE) as StateValue

    /**
     * Equality and hash use only id, so two instances with different frames compare equal.
     */
    override fun equals(other: Any?) = this === other || (other is ProtocolValue && id == other.id)

    override fun hashCode(): Int = id.hashCode()
    fun storageCopy(): ProtocolValue {
        val frame = ImmutableFrame(frame.slots.mapValues { (_, v) -> v.storageCopy() })
        return ProtocolValue(id, type, frame)
    }

    companion object {
        const val STATES = "states"
        const val CURRENT_STATE = "currentState"
    }
}
