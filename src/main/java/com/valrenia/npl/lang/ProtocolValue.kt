/*
 * Holds a protocol instance at runtime as an id, a prototype reference and an immutable frame of
 * named slots. withValue returns a new value and leaves this one unchanged. Equality and hashing
 * use only the id, so two frames of the same instance compare equal.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.lang.runtime.ImmutableFrame

class ProtocolValue(
    val id: ProtocolId,
    val type: ProtoRef,
    val frame: ImmutableFrame = ImmutableFrame(emptyMap()),
) {

    @Suppress("UNCHECKED_CAST")
    fun parties(): Map<String, PartyValue> {
        // Every slot holding a PartyValue counts, keyed by slot name. The unchecked cast holds
        // because the filter kept only PartyValue entries.
        return frame.slots.filterValues { it is PartyValue } as Map<String, PartyValue>
    }

    fun observers(): Map<String, PartyValue> {
        // A missing or non-map observers slot gives an empty result. Keys must be TextValue and
        // values PartyValue, or the casts below throw.
        val observers = frame.slots["observers"] as? MapValue ?: MapValue(LinkedHashMap())
        return observers.value
            .mapKeys { (it.key as TextValue).value }
            .mapValues { it.value as PartyValue }
    }

    fun toReference(): ProtocolReferenceValue = ProtocolReferenceValue(id, type)

    fun withValue(key: String, value: Value): ProtocolValue {
        // Map plus replaces an existing slot of the same key.
        val newSlots = frame.slots + (key to value)
        return ProtocolValue(id, type, ImmutableFrame(newSlots))
    }

    val state: StateValue
        get() = frame.load(CURRENT_STATE) as StateValue

    override fun equals(other: Any?): Boolean = this === other || (other is ProtocolValue && this.id == other.id)

    override fun hashCode(): Int = id.hashCode()

    fun storageCopy(): ProtocolValue {
        return ProtocolValue(id, type, ImmutableFrame(frame.slots))
    }

    companion object {
        const val CURRENT_STATE = "currentState"
        const val OBSERVERS = "observers"
        const val STATES = "states"

        /**
         * Reserved names are currentState, states, PartyId and States. OBSERVERS is not among
         * them.
         */
        val predefinedMemberNames = setOf(
            CURRENT_STATE,
            STATES,
        ) + ProtocolType.DerivedTypeId.entries.map { it.simpleName }
    }
}
