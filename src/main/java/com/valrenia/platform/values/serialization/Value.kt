/*
 * Converts runtime values to and from protobuf `Value` messages. `serializeValue` picks a branch
 * by the value's Kotlin type and fills one field of the `Value` oneof. It recurses into nested
 * values inside structs, maps, options, consts and prototypes, and `deserializeValue` reverses
 * this by switching on `valueCase`. A narrower pair, `serializeScalarValue` and
 * `deserializeScalarValue`, handles only states, scalars and builtin references, using the
 * `ScalarValue` message. Types referenced from identifiers, structs and symbols go through the
 * context, while refs, enums, blobs, parties and states are encoded from their own fields alone.
 */
package com.valrenia.platform.values.serialization

import com.valrenia.npl.lang.BlobValue
import com.valrenia.npl.lang.BuiltinReference
import com.valrenia.npl.lang.Claims
import com.valrenia.npl.lang.CollectionValue
import com.valrenia.npl.lang.EnumValue
import com.valrenia.npl.lang.IdentifierValue
import com.valrenia.npl.lang.LegacyOptionValue
import com.valrenia.npl.lang.MapValue
import com.valrenia.npl.lang.NumberValue
import com.valrenia.npl.lang.PartyValue
import com.valrenia.npl.lang.Proto
import com.valrenia.npl.lang.ProtoId
import com.valrenia.npl.lang.ProtoRef
import com.valrenia.npl.lang.ProtocolId
import com.valrenia.npl.lang.ProtocolReferenceValue
import com.valrenia.npl.lang.ScalarValue
import com.valrenia.npl.lang.StateModifier
import com.valrenia.npl.lang.StateValue
import com.valrenia.npl.lang.StatesType
import com.valrenia.npl.lang.StatesValue
import com.valrenia.npl.lang.StructValue
import com.valrenia.npl.lang.SymbolValue
import com.valrenia.npl.lang.TextValue
import com.valrenia.npl.lang.TypeId
import com.valrenia.npl.lang.UnitValue
import com.valrenia.npl.lang.Value
import com.valrenia.proto.ScalarOuterClass
import com.valrenia.proto.StateOuter
import com.valrenia.proto.ValueOuterClass

/**
 * A present inner value is written to the `value` field. A null one yields an empty `OptionValue`
 * whose optional case stays unset.
 */
private fun LegacyOptionValue.serializeOptionValue(ctx: SerializationContext): ValueOuterClass.OptionValue =
    value?.let {
        ValueOuterClass.OptionValue.newBuilder().setValue(it.serializeValue(ctx)).build()
    } ?: ValueOuterClass.OptionValue.newBuilder().build()

/**
 * Presence is read from the optional case rather than from the field itself, so an empty message
 * decodes to `LegacyOptionValue(null)`.
 */
private fun ValueOuterClass.OptionValue.deserializeOptionValue(ctx: DeserializationContext): LegacyOptionValue {
    val inner = if (optionalValueCase == ValueOuterClass.OptionValue.OptionalValueCase.VALUE) {
        value.deserializeValue(ctx)
    } else {
        null
    }
    return LegacyOptionValue(inner)
}

/**
 * Only the protocol id string and the type's `prototypeId` are written; the reference carries no
 * other type information.
 */
private fun ProtocolReferenceValue.serializeRefValue(): ValueOuterClass.RefValue =
    ValueOuterClass.RefValue.newBuilder()
        .setName(id.toString())
        .setTypeName(type.prototypeId)
        .build()

/**
 * The type name is parsed as a `ProtoId` and wrapped in a `ProtoRef`, so it must be a string that
 * `ProtoId.parse` accepts.
 */
private fun ValueOuterClass.RefValue.deserializeRefValue(): ProtocolReferenceValue =
    ProtocolReferenceValue(
        ProtocolId.fromString(name),
        ProtoRef(ProtoId.parse(typeName))
    )

/**
 * The id's text and the type instance reference are written; the type goes through the context.
 */
private fun IdentifierValue.serializeIdentifierValue(ctx: SerializationContext): ValueOuterClass.IdentifierValue =
    ValueOuterClass.IdentifierValue.newBuilder()
        .setId(id.value)
        .setType(this.type.serializeTypeInstanceRef(ctx))
        .build()

/**
 * The text is wrapped back into a `TextValue`, and the constructor takes the type first, then the
 * id.
 */
private fun ValueOuterClass.IdentifierValue.deserializeIdentifierValue(ctx: DeserializationContext): IdentifierValue =
    IdentifierValue(
        type.deserializeTypeInstanceRef(ctx),
        TextValue(id)
    )

/**
 * Only the `type` field is written, never `protoRef`, and each slot value is serialized
 * recursively under its unchanged slot name.
 */
private fun StructValue.serializeStructValue(ctx: SerializationContext): ValueOuterClass.StructValue =
    ValueOuterClass.StructValue.newBuilder()
        .setType(this.type.serializeTypeInstanceRef(ctx))
        .putAllSlots(slots.mapValues { it.value.serializeValue(ctx) })
        .build()

/**
 * A `protoRef` with a non-empty id takes precedence as the struct's type; otherwise the type
 * instance reference is decoded through the context. Slot values are decoded recursively.
 */
private fun ValueOuterClass.StructValue.deserializeStructValue(ctx: DeserializationContext): StructValue =
    StructValue(
        if (protoRef.id.isNotEmpty()) {
            protoRef.deserializeProtoRef()
        } else {
            type.deserializeTypeInstanceRef(ctx)
        },
        slotsMap.mapValues {
            it.value.deserializeValue(ctx)
        }
    )

/**
 * A union is read as its inner value alone, so no union wrapper survives decoding, and
 * `serializeValue` has no union branch to produce one.
 */
private fun ValueOuterClass.UnionValue.deserializeUnionValue(ctx: DeserializationContext): Value = value.deserializeValue(ctx)

/**
 * An enum is written as a prototype reference plus the variant, with no context needed.
 */
private fun EnumValue.serializeEnumValue(): ValueOuterClass.EnumValue =
    ValueOuterClass.EnumValue.newBuilder()
        .setProtoRef(type.serializeProtoRef())
        .setVariant(variant)
        .build()

private fun ValueOuterClass.EnumValue.deserializeEnumValue(): EnumValue = EnumValue(protoRef.deserializeProtoRef(), variant)

/**
 * The numeric part is written through the BigDecimal encoder, and the type argument is written as
 * a type instance reference.
 */
private fun SymbolValue.serializeSymbolValue(ctx: SerializationContext): ValueOuterClass.SymbolValue =
    ValueOuterClass.SymbolValue.newBuilder()
        .setValue(value.value.serializeBigDecimal())
        .setParam(typeArgument.serializeTypeInstanceRef(ctx))
        .build()

/**
 * The decoded BigDecimal is rewrapped as a `NumberValue`, and `param` becomes the type argument.
 */
private fun ValueOuterClass.SymbolValue.deserializeSymbolValue(ctx: DeserializationContext): SymbolValue =
    SymbolValue(
        NumberValue(value.deserializeBigDecimal()),
        param.deserializeTypeInstanceRef(ctx)
    )

/**
 * Builds one `Claims` message per claim name and hands it to `put`. For example, {role: {a, b}}
 * results in `put("role", [a, b])`, with claims in set iteration order, while an empty claim map
 * calls `put` zero times.
 */
private fun add(claims: Claims, put: (String, ValueOuterClass.Claims) -> Unit) {
    claims.value.forEach { (claimName: String, claimValues: Set<String>) ->
        val builder = ValueOuterClass.Claims.newBuilder()
        claimValues.forEach {
            builder.addClaim(it)
        }
        put(claimName, builder.build())
    }
}

/**
 * `builder::putClaims` is the sink, so each claim name becomes a map key in the message.
 */
private fun PartyValue.serializePartyValue(): ValueOuterClass.PartyValue {
    val builder = ValueOuterClass.PartyValue.newBuilder()
    add(claims, builder::putClaims)
    return builder.build()
}

/**
 * Each claim list is turned back into a set, so repeated claim strings collapse into one.
 */
private fun ValueOuterClass.PartyValue.deserializeParty(): PartyValue {
    return PartyValue(Claims(this.claimsMap.mapValues { it.value.claimList.toSet() }))
}

/**
 * The language and wire enums map one to one.
 */
internal fun StateModifier.serializeStateModifier(): StateOuter.StateModifier =
    when (this) {
        StateModifier.INITIAL -> StateOuter.StateModifier.INITIAL
        StateModifier.FINAL -> StateOuter.StateModifier.FINAL
        StateModifier.DEFAULT -> StateOuter.StateModifier.DEFAULT
    }

/**
 * UNRECOGNIZED means the enum number is unknown to this build, and it raises
 * `DeserializationException`.
 */
internal fun StateOuter.StateModifier.deserializeStateModifier(): StateModifier =
    when (this) {
        StateOuter.StateModifier.INITIAL -> StateModifier.INITIAL
        StateOuter.StateModifier.FINAL -> StateModifier.FINAL
        StateOuter.StateModifier.DEFAULT -> StateModifier.DEFAULT
        StateOuter.StateModifier.UNRECOGNIZED -> throw DeserializationException(StateModifier::class.java.simpleName, this.toString())
    }

/**
 * A state is encoded as its name plus its modifier.
 */
internal fun StateValue.serializeStateValue(): StateOuter.StateValue =
    StateOuter.StateValue.newBuilder()
        .setName(name)
        .setModifier(modifier.serializeStateModifier())
        .build()

internal fun StateOuter.StateValue.deserializeStateValue(): StateValue =
    StateValue(
        name,
        modifier.deserializeStateModifier()
    )

/**
 * A blob travels only as its data URI string.
 */
private fun BlobValue.serializeBlobValue(): ValueOuterClass.BlobValue =
    ValueOuterClass.BlobValue.newBuilder()
        .setDataUri(dataUri)
        .build()

private fun ValueOuterClass.BlobValue.deserializeBlobValue(): BlobValue = BlobValue(dataUri)

/**
 * Entries are written as a list of key/value pairs in the map's iteration order; keys may be any
 * serializable value, not only strings.
 */
private fun com.valrenia.npl.lang.MapValue.serializeMapValue(ctx: SerializationContext): ValueOuterClass.MapValue =
    ValueOuterClass.MapValue.newBuilder()
        .addAllEntry(
            value.map { (k, v) ->
                ValueOuterClass.MapEntry.newBuilder()
                    .setKey(k.serializeValue(ctx))
                    .setValue(v.serializeValue(ctx))
                    .build()
            }
        )
        .build()

/**
 * Collecting into a `LinkedHashMap` keeps the wire order. If two entries have equal keys, the
 * later one overwrites the earlier.
 */
private fun ValueOuterClass.MapValue.deserializeMapValue(ctx: DeserializationContext): MapValue = MapValue(
    entryList.map { it.key.deserializeValue(ctx) to it.value.deserializeValue(ctx) }.toMap(LinkedHashMap())
)

/**
 * Each state is written, along with the states type's name.
 */
private fun StatesValue.serializeStatesValue(): StateOuter.StatesValue =
    StateOuter.StatesValue.newBuilder()
        .addAllStates(values.map(StateValue::serializeStateValue))
        .setName(this.type.name)
        .build()

/**
 * The value holds only a type instance reference, so a `StatesType` is rebuilt from the parsed
 * name and the decoded states, and its ref is taken.
 */
private fun StateOuter.StatesValue.deserializeStatesValue(): StatesValue {
    val ref = StatesType(TypeId.parse(this.name), statesList.map { it.deserializeStateValue() }).typeInstanceRef()
    return StatesValue(ref)
}

/**
 * Branches are tried top to bottom, so a value matching several `is` checks gets the encoding of
 * the first match. Any type with no branch, unions among them, raises `SerializationException`
 * with its class name.
 */
internal fun Value.serializeValue(ctx: SerializationContext): ValueOuterClass.Value =
    when (this) {
        is UnitValue ->
            ValueOuterClass.Value.newBuilder()
                .setUnit(empty)
                .build()
        is BlobValue ->
            ValueOuterClass.Value.newBuilder()
                .setBlob(serializeBlobValue())
                .build()
        is ProtocolReferenceValue ->
            ValueOuterClass.Value.newBuilder()
                .setRef(serializeRefValue())
                .build()
        is IdentifierValue ->
            ValueOuterClass.Value.newBuilder()
                .setIdentifier(serializeIdentifierValue(ctx))
                .build()
        is StructValue ->
            ValueOuterClass.Value.newBuilder()
                .setStruct(serializeStructValue(ctx))
                .build()
        is SymbolValue ->
            ValueOuterClass.Value.newBuilder()
                .setSymbol(serializeSymbolValue(ctx))
                .build()
        is PartyValue ->
            ValueOuterClass.Value.newBuilder()
                .setParty(serializePartyValue())
                .build()
        is ScalarValue<*> ->
            ValueOuterClass.Value.newBuilder()
                .setScalar(this.serializeScalar())
                .build()
        is Proto<*> ->
            ValueOuterClass.Value.newBuilder()
                .setProto(this.serializeProto(ctx))
                .build()
        is CollectionValue ->
            ValueOuterClass.Value.newBuilder()
                .setCollection(this.serializeCollection(ctx))
                .build()
        is MapValue ->
            ValueOuterClass.Value.newBuilder()
                .setMap(serializeMapValue(ctx))
                .build()
        is EnumValue ->
            ValueOuterClass.Value.newBuilder()
                .setEnum(serializeEnumValue())
                .build()
        is BuiltinReference ->
            ValueOuterClass.Value.newBuilder()
                .setBuiltin(ScalarOuterClass.BuiltinReference.newBuilder().setId(name))
                .build()
        is StateValue ->
            ValueOuterClass.Value.newBuilder()
                .setState(serializeStateValue())
                .build()
        is StatesValue ->
            ValueOuterClass.Value.newBuilder()
                .setStates(serializeStatesValue())
                .build()
        is LegacyOptionValue ->
            ValueOuterClass.Value.newBuilder()
                .setOption(serializeOptionValue(ctx))
                .build()
        else -> throw SerializationException(this.javaClass.simpleName)
    }

/**
 * `StatesValue` is checked before `ScalarValue<*>`, and every other value type raises
 * `SerializationException`.
 */
internal fun Value.serializeScalarValue(): ScalarOuterClass.ScalarValue =
    when (this) {
        is StatesValue ->
            ScalarOuterClass.ScalarValue.newBuilder()
                .setStates(serializeStatesValue())
                .build()
        is ScalarValue<*> ->
            ScalarOuterClass.ScalarValue.newBuilder()
                .setScalar(this.serializeScalar())
                .build()
        is BuiltinReference ->
            ScalarOuterClass.ScalarValue.newBuilder()
                .setBuiltin(ScalarOuterClass.BuiltinReference.newBuilder().setId(name))
                .build()
        else -> throw SerializationException(this.javaClass.simpleName)
    }

internal fun ValueOuterClass.Value.deserializeValue(ctx: DeserializationContext): Value {
    return when (valueCase) {
        // A message with no value field set cannot be decoded and raises
        // `DeserializationException`.
        ValueOuterClass.Value.ValueCase.VALUE_NOT_SET, null -> throw DeserializationException(Value::class.java.simpleName, valueCase)
        ValueOuterClass.Value.ValueCase.SCALAR -> {
            // A party encoded as a scalar is read back as a PartyValue
            if (this.scalar.scalarCase == ScalarOuterClass.Scalar.ScalarCase.PARTY) {
                PartyValue(this.scalar.party.party)
            } else {
                this.scalar.deserializeScalar()
            }
        }
        // A party in its own field is rebuilt from its claims map.
        ValueOuterClass.Value.ValueCase.PARTY -> party.deserializeParty()
        ValueOuterClass.Value.ValueCase.PROTO -> proto.deserializeProto(ctx)
        ValueOuterClass.Value.ValueCase.COLLECTION -> collection.deserializeCollection(ctx)
        ValueOuterClass.Value.ValueCase.MAP -> map.deserializeMapValue(ctx)
        // No payload is read for `UNIT`; it always yields the `UnitValue` object.
        ValueOuterClass.Value.ValueCase.UNIT -> UnitValue
        ValueOuterClass.Value.ValueCase.BLOB -> blob.deserializeBlobValue()
        ValueOuterClass.Value.ValueCase.REF -> ref.deserializeRefValue()
        ValueOuterClass.Value.ValueCase.IDENTIFIER -> identifier.deserializeIdentifierValue(ctx)
        ValueOuterClass.Value.ValueCase.STRUCT -> struct.deserializeStructValue(ctx)
        ValueOuterClass.Value.ValueCase.SYMBOL -> symbol.deserializeSymbolValue(ctx)
        // The result is the union's inner value, not a union wrapper.
        ValueOuterClass.Value.ValueCase.UNION -> union.deserializeUnionValue(ctx)
        ValueOuterClass.Value.ValueCase.ENUM -> enum.deserializeEnumValue()
        ValueOuterClass.Value.ValueCase.STATE -> state.deserializeStateValue()
        ValueOuterClass.Value.ValueCase.STATES -> states.deserializeStatesValue()
        // A builtin reference is rebuilt from its id string alone.
        ValueOuterClass.Value.ValueCase.BUILTIN -> BuiltinReference(this.builtin.id)
        ValueOuterClass.Value.ValueCase.OPTION -> option.deserializeOptionValue(ctx)
    }
}

/**
 * This is the counterpart of `serializeScalarValue`, and it raises `DeserializationException` when
 * no case is set.
 */
internal fun ScalarOuterClass.ScalarValue.deserializeScalarValue(): Value =
    when (valueCase) {
        ScalarOuterClass.ScalarValue.ValueCase.VALUE_NOT_SET, null -> throw DeserializationException(Value::class.java.simpleName, valueCase)
        ScalarOuterClass.ScalarValue.ValueCase.SCALAR -> scalar.deserializeScalar()
        ScalarOuterClass.ScalarValue.ValueCase.STATES -> states.deserializeStatesValue()
        ScalarOuterClass.ScalarValue.ValueCase.BUILTIN -> BuiltinReference(this.builtin.id)
    }
