/*
 * Decides whether two runtime values are equal. Value.eq settles the identity case and simple
 * kinds inline. For maps, parties, states and options it calls the typed eq overloads here, picked
 * through the smart-cast types of this and that. Those overloads call eq again on the elements
 * they hold, so nested values are compared all the way down.
 */
package com.valrenia.platform.values.equals

import com.valrenia.npl.lang.BlobValue
import com.valrenia.npl.lang.BuiltinReference
import com.valrenia.npl.lang.ClosureValue
import com.valrenia.npl.lang.CollectionValue
import com.valrenia.npl.lang.EnumValue
import com.valrenia.npl.lang.IdentifierValue
import com.valrenia.npl.lang.LegacyOptionValue
import com.valrenia.npl.lang.MapValue
import com.valrenia.npl.lang.PartyValue
import com.valrenia.npl.lang.Proto
import com.valrenia.npl.lang.ProtocolReferenceValue
import com.valrenia.npl.lang.ScalarValue
import com.valrenia.npl.lang.StateValue
import com.valrenia.npl.lang.StatesValue
import com.valrenia.npl.lang.StructValue
import com.valrenia.npl.lang.SymbolValue
import com.valrenia.npl.lang.Type
import com.valrenia.npl.lang.TypeRef
import com.valrenia.npl.lang.UnitValue
import com.valrenia.npl.lang.Value

/**
 * Two empty options are equal, an empty and a full one are not, and two full ones compare their
 * contents with eq.
 */
@JvmName("eqOptionValue")
private infix fun LegacyOptionValue.eq(that: LegacyOptionValue): Boolean {
    if (this === that) return true
    val value = this.value
    val thatValue = that.value
    val cmp = when {
        value == null && thatValue == null -> true
        value == null || thatValue == null -> false
        else -> value eq thatValue
    }
    if (!cmp) return false
    return true
}

@JvmName("eqStateValue")
infix fun StateValue.eq(that: StateValue): Boolean {
    return (this === that) || this.name eq that.name && this.modifier eq that.modifier
}

/**
 * Entry order is ignored: {a→1, b→2} equals {b→2, a→1} because each entry is searched for among
 * all entries of the other map. The size check keeps a map from equalling a larger map that
 * contains all its entries.
 */
@JvmName("eqMapValue")
infix fun MapValue.eq(that: MapValue): Boolean {
    if (this === that) return true
    val thisEntries = value.entries
    val thatEntries = that.value.entries
    // Every entry on this side must have a matching key/value entry on the other side
    val cmp = thisEntries === thatEntries || (
        thisEntries.size eq thatEntries.size && thisEntries.all { thisEntry ->
            thatEntries.any { thatEntry ->
                thisEntry.key eq thatEntry.key && thisEntry.value eq thatEntry.value
            }
        }
        )

    if (!cmp) return false
    return true
}

/**
 * Parties are equal when their claims are equal under plain equality.
 */
@JvmName("eqPartyValue")
infix fun PartyValue.eq(that: PartyValue): Boolean {
    return (this === that) || this.claims == that.claims
}

/**
 * State lists must have equal sizes and eq values position by position.
 */
@JvmName("eqStatesValue")
private infix fun StatesValue.eq(that: StatesValue): Boolean {
    if (this === that) return true
    val cmp = values === that.values || (
        values.size eq that.values.size && this.values.zip(that.values).all { it.first eq it.second }
        )
    if (!cmp) return false
    return true
}

/**
 * The first matching is-check wins. Values of two different kinds, or of a kind not listed, are
 * equal only when they are the same instance.
 */
@JvmName("eqValue")
infix fun Value.eq(that: Value): Boolean = when {
    this === that -> true
    this is UnitValue -> that is UnitValue
    this is BlobValue -> that is BlobValue && this.dataUri eq that.dataUri
    this is ProtocolReferenceValue -> that is ProtocolReferenceValue && this.id eq that.id && this.type eq that.type
    this is IdentifierValue -> that is IdentifierValue && this.type eq that.type && this.id.value eq that.id.value
    this is StructValue -> that is StructValue && this.type eq that.type && (
        this.slots === that.slots || (
            this.slots.size eq that.slots.size && this.slots.all {
                // Each slot of this struct must exist in that struct with an eq value; with equal
                // sizes, this means both have the same slot names.
                that.slots[it.key]?.let { field -> field eq it.value } ?: false
            }
            )
        )
    this is SymbolValue -> that is SymbolValue && this.value eq that.value && this.type eq that.type
    this is ClosureValue -> that is ClosureValue && this eq that
    this is ScalarValue<*> -> that is ScalarValue<*> && this eq that
    this is PartyValue -> that is PartyValue && this eq that
    this is Type -> that is Type && this eq that
    this is CollectionValue -> that is CollectionValue && this eq that
    this is MapValue -> that is MapValue && this eq that
    this is Proto<*> -> that is Proto<*> && this eq that
    this is EnumValue -> that is EnumValue && this.type eq that.type && this.variant eq that.variant
    this is StateValue -> that is StateValue && this eq that
    this is StatesValue -> that is StatesValue && this eq that
    this is BuiltinReference -> that is BuiltinReference && this.name eq that.name
    this is LegacyOptionValue -> that is LegacyOptionValue && this eq that
    else -> false
}
