/*
 * Converts the language's prototype objects to and from their protobuf `Proto` messages.
 * `serializeProto` picks a branch by the prototype's Kotlin subtype and fills exactly one field of
 * the `Proto` oneof, and `deserializeProto` reverses this by switching on `protoCase`. Action,
 * protocol, function and const prototypes get their own messages, whose ops, op chunks, types and
 * values are converted through the context passed in. Notification, struct, states, union,
 * identifier and enum prototypes carry nothing but their type, so they share the `ProtoImpl`
 * wrapper. `protoRoundTrip` chains the two directions.
 */
package com.valrenia.platform.values.serialization

import com.valrenia.npl.lang.ActionProto
import com.valrenia.npl.lang.ConstProto
import com.valrenia.npl.lang.EnumProto
import com.valrenia.npl.lang.FunctionProto
import com.valrenia.npl.lang.IdentifierProto
import com.valrenia.npl.lang.NotificationProto
import com.valrenia.npl.lang.OpNone
import com.valrenia.npl.lang.Proto
import com.valrenia.npl.lang.ProtoId
import com.valrenia.npl.lang.ProtocolProto
import com.valrenia.npl.lang.StatesProto
import com.valrenia.npl.lang.StructProto
import com.valrenia.npl.lang.UnionProto
import com.valrenia.proto.TypeOuterClass
import com.valrenia.proto.ValueOuterClass

/**
 * Each op field goes through `serializeOp` with the shared context, while the obligation flag and
 * the state list are copied unchanged.
 */
private fun ActionProto.serializeActionProto(ctx: SerializationContext): ValueOuterClass.ActionProto {
    return ValueOuterClass.ActionProto.newBuilder()
        .setType(this.actualType.serializeActionType(ctx))
        .setPreamble(this.preamble.serializeOp(ctx))
        .setObligation(this.obligation)
        .setRequirements(this.requirements.serializeOp(ctx))
        .setUpdates(this.updates.serializeOp(ctx))
        .setBreached(this.breached.serializeOp(ctx))
        .setValidFrom(this.validFrom.serializeOp(ctx))
        .setValidUntil(this.validUntil.serializeOp(ctx))
        .addAllStates(this.states)
        .build()
}

/**
 * Mirrors `serializeActionProto` field by field; the type is passed positionally and the states
 * come straight from `statesList`.
 */
private fun ValueOuterClass.ActionProto.deserializeActionProto(
    ctx: DeserializationContext,
): ActionProto {
    return ActionProto(
        this.type.deserializeActionType(ctx),
        preamble = this.preamble.deserializeOp(ctx),
        obligation = this.obligation,
        requirements = this.requirements.deserializeOp(ctx),
        updates = this.updates.deserializeOp(ctx),
        breached = this.breached.deserializeOp(ctx),
        validFrom = this.validFrom.deserializeOp(ctx),
        validUntil = this.validUntil.deserializeOp(ctx),
        states = this.statesList,
    )
}

/**
 * The constructor is written as an op chunk, while requirements, initializer and states are
 * written as single ops. `notifies` is written only when non-null, so a null set leaves the
 * optional field unset, while an empty set still writes an empty `Notifies` message; each entry is
 * stored as its `ProtoId` string.
 */
private fun ProtocolProto.serializeProtocolProto(ctx: SerializationContext): ValueOuterClass.ProtocolProto {
    return ValueOuterClass.ProtocolProto.newBuilder()
        .setType(this.actualType.serializeProtocolType(ctx))
        .addAllActions(this.actions)
        .setRequirements(this.requirements.serializeOp(ctx))
        .setConstructor(this.constructor.serializeOpChunk(ctx))
        .setInitializer(this.initializer.serializeOp(ctx))
        .setStates(this.states.serializeOp(ctx))
        .also { builder ->
            notifies?.let { notifies ->
                builder.setNotifies(
                    ValueOuterClass.Notifies.newBuilder()
                        .addAllNotifies(notifies.map { it.toString() }),
                )
            }
        }
        .build()
}

/**
 * The constructor has to be read with `deserializeOpChunk` to match the op-chunk encoding used by
 * `serializeProtocolProto`.
 */
private fun ValueOuterClass.ProtocolProto.deserializeProtocolProto(
    ctx: DeserializationContext,
): ProtocolProto {
    return ProtocolProto(
        this.type.deserializeProtocolType(ctx),
        actions = this.actionsList,
        requirements = this.requirements.deserializeOp(ctx),
        constructor = this.constructor.deserializeOpChunk(ctx),
        initializer = this.initializer.deserializeOp(ctx),
        states = this.states.deserializeOp(ctx),
        notifies = when (optionalNotifiesCase) {
            // The optional case tells an empty notifies set apart from an absent one; each string
            // is parsed back with `ProtoId.parse`, and the result is collected into a set, so
            // duplicate strings collapse into one entry.
            ValueOuterClass.ProtocolProto.OptionalNotifiesCase.NOTIFIES -> {
                this.notifies.notifiesList.map { ProtoId.parse(it) }.toSet()
            }

            else -> {
                // An unset notifies field restores the null that `serializeProtocolProto` skipped.
                null
            }
        },
    )
}

/**
 * Capture is encoded as an enum (None to NONE, All to LOCAL_FRAME, Lexicals to LEXICALS), and the
 * lexical names go into a separate list, which stays empty for every other capture kind.
 * Requirements are always written, but the postamble is written only when present.
 */
private fun FunctionProto.serializeFunctionProto(ctx: SerializationContext): ValueOuterClass.FunctionProto {
    return ValueOuterClass.FunctionProto.newBuilder()
        .setCapture(
            when (this.capture) {
                is FunctionProto.Capture.None -> ValueOuterClass.FunctionProto.Capture.NONE
                is FunctionProto.Capture.All -> ValueOuterClass.FunctionProto.Capture.LOCAL_FRAME
                is FunctionProto.Capture.Lexicals,
                -> ValueOuterClass.FunctionProto.Capture.LEXICALS
            },
        )
        .addAllLexicals(
            when (val c = this.capture) {
                is FunctionProto.Capture.Lexicals -> c.lexicals
                else -> listOf()
            },
        )
        .setType(this.actualType.serializeFunctionType(ctx))
        .setPreamble(this.preamble.serializeOpChunk(ctx))
        .setBody(this.body.serializeOp(ctx))
        .setRequirements(this.requirements.serializeOp(ctx))
        .also { builder ->
            this.postamble?.also {
                // Setting the postamble only when it exists leaves the optional case unset for
                // null, which `deserializeFunctionProto` relies on.
                builder.setPostamble(it.serializeOp(ctx))
            }
        }
        .build()
}

private fun ValueOuterClass.FunctionProto.deserializeFunctionProto(
    ctx: DeserializationContext,
): FunctionProto {
    return FunctionProto(
        actualType = this.type.deserializeFunctionType(ctx),
        capture = when (this.capture) {
            // A message with no capture set decodes to `Capture.All`, the same result as
            // LOCAL_FRAME.
            ValueOuterClass.FunctionProto.Capture.NOT_SET,
            ValueOuterClass.FunctionProto.Capture.LOCAL_FRAME,
            -> FunctionProto.Capture.All

            ValueOuterClass.FunctionProto.Capture.NONE -> FunctionProto.Capture.None

            // Only this case reads `lexicalsList`; any lexicals stored alongside another capture
            // value are ignored.
            ValueOuterClass.FunctionProto.Capture.LEXICALS -> FunctionProto.Capture.Lexicals(
                this.lexicalsList ?: emptyList(),
            )

            // An enum number unknown to this build (UNRECOGNIZED), or a null, raises
            // `DeserializationException` carrying the enum's simple name and the raw capture
            // value.
            ValueOuterClass.FunctionProto.Capture.UNRECOGNIZED,
            null,
            -> throw DeserializationException(
                ValueOuterClass.FunctionProto.Capture::class.java.simpleName,
                this.getCapture().toString(),
            )
        },
        preamble = this.preamble.deserializeOpChunk(ctx),
        body = this.body.deserializeOp(ctx),
        postamble = if (this.optionalPostambleCase == ValueOuterClass.FunctionProto.OptionalPostambleCase.POSTAMBLE) {
            // The postamble is decoded only when its optional case is set; otherwise the function
            // has no postamble.
            this.postamble.deserializeOp(ctx)
        } else {
            null
        },
        requirements = if (this.hasRequirements()) {
            // `serializeFunctionProto` always sets requirements, so the `OpNone` fallback below
            // only applies to messages that lack the field.
            this.requirements.deserializeOp(ctx)
        } else {
            OpNone
        },
    )
}

/**
 * The `ProtoId` is stored in string form as the name, and the value goes through the general
 * `serializeValue`, so a const can hold any value kind that `serializeValue` supports.
 */
private fun ConstProto.serializeConstProto(ctx: SerializationContext): ValueOuterClass.ConstProto {
    return ValueOuterClass.ConstProto.newBuilder()
        .setName(this.protoId.toString())
        .setValue(this.value.serializeValue(ctx))
        .build()
}

/**
 * The name must be in a form that `ProtoId.parse` accepts, because it is the string written from
 * `protoId` during serialization.
 */
private fun ValueOuterClass.ConstProto.deserializeConstProto(
    ctx: DeserializationContext,
): ConstProto {
    return ConstProto(
        protoId = ProtoId.parse(this.name),
        value = this.value.deserializeValue(ctx),
    )
}

/**
 * Wraps an already serialized type in `ProtoImpl`; it is used for the prototype kinds whose whole
 * state is their type.
 */
private fun serializeProtoImpl(typeRepr: TypeOuterClass.TypeRepr): ValueOuterClass.ProtoImpl {
    return ValueOuterClass.ProtoImpl.newBuilder()
        .setType(typeRepr)
        .build()
}

/**
 * The `when` is an expression with no else branch, so a new `Proto` subtype stops this from
 * compiling until it gets a branch here. The states, identifier and enum type serializers take no
 * context.
 */
fun Proto<*>.serializeProto(ctx: SerializationContext): ValueOuterClass.Proto =
    when (this) {
        is ActionProto -> ValueOuterClass.Proto.newBuilder()
            .setActionProto(serializeActionProto(ctx))
            .build()
        is ProtocolProto -> ValueOuterClass.Proto.newBuilder()
            .setProtocolProto(serializeProtocolProto(ctx))
            .build()
        is FunctionProto -> ValueOuterClass.Proto.newBuilder()
            .setFunctionProto(serializeFunctionProto(ctx))
            .build()
        is NotificationProto -> ValueOuterClass.Proto.newBuilder()
            .setNotificationProto(serializeProtoImpl(this.actualType.serializeNotificationType(ctx)))
            .build()
        is StructProto -> ValueOuterClass.Proto.newBuilder()
            .setStructProto(serializeProtoImpl(this.actualType.serializeStructType(ctx)))
            .build()
        is StatesProto -> ValueOuterClass.Proto.newBuilder()
            .setStatesProto(serializeProtoImpl(this.actualType.serializeStatesType()))
            .build()
        is ConstProto -> ValueOuterClass.Proto.newBuilder()
            .setConstProto(serializeConstProto(ctx))
            .build()
        is UnionProto -> ValueOuterClass.Proto.newBuilder()
            .setUnionProto(serializeProtoImpl(this.actualType.serializeUnionType(ctx)))
            .build()
        is IdentifierProto -> ValueOuterClass.Proto.newBuilder()
            .setIdentifierProto(serializeProtoImpl(this.actualType.serializeIdentifierType()))
            .build()
        is EnumProto -> ValueOuterClass.Proto.newBuilder()
            .setEnumProto(serializeProtoImpl(this.actualType.serializeEnumType()))
            .build()
    }

/**
 * Each case calls the decoder for the oneof field that `serializeProto` filled for that kind.
 */
fun ValueOuterClass.Proto.deserializeProto(ctx: DeserializationContext): Proto<*> =
    when (this.protoCase) {
        ValueOuterClass.Proto.ProtoCase.ACTION_PROTO -> this.actionProto.deserializeActionProto(ctx)
        ValueOuterClass.Proto.ProtoCase.PROTOCOL_PROTO -> this.protocolProto.deserializeProtocolProto(ctx)
        ValueOuterClass.Proto.ProtoCase.FUNCTION_PROTO -> this.functionProto.deserializeFunctionProto(ctx)
        // The type-only kinds are rebuilt by passing the decoded type straight to their
        // constructors.
        ValueOuterClass.Proto.ProtoCase.NOTIFICATION_PROTO -> NotificationProto(this.notificationProto.type.deserializeNotificationType(ctx))
        ValueOuterClass.Proto.ProtoCase.STRUCT_PROTO -> StructProto(this.structProto.type.deserializeStructType(ctx))
        ValueOuterClass.Proto.ProtoCase.STATES_PROTO -> StatesProto(this.statesProto.type.deserializeStatesType(ctx))
        ValueOuterClass.Proto.ProtoCase.CONST_PROTO -> this.constProto.deserializeConstProto(ctx)
        ValueOuterClass.Proto.ProtoCase.UNION_PROTO -> UnionProto(this.unionProto.type.deserializeUnionType(ctx))
        ValueOuterClass.Proto.ProtoCase.IDENTIFIER_PROTO -> IdentifierProto(this.identifierProto.type.deserializeIdentifierType(ctx))
        ValueOuterClass.Proto.ProtoCase.ENUM_PROTO -> EnumProto(this.enumProto.type.deserializeEnumType(ctx))
        // A message with no prototype field set fails with `DeserializationException`, naming
        // `Proto` and the case.
        ValueOuterClass.Proto.ProtoCase.PROTO_NOT_SET,
        null,
        -> throw DeserializationException(Proto::class.java.simpleName, this.protoCase)
    }

/**
 * Roundtrip a Proto value through serialization and deserialization.
 *
 * @param proto the Proto value to roundtrip
 * @param serializationContext the SerializationContext used for serialization
 * @param deserializationContext the DeserializationContext used for deserialization
 * @return a deserialized copy of the original Proto value
 */
fun protoRoundTrip(
    proto: Proto<*>,
    serializationContext: SerializationContext,
    deserializationContext: DeserializationContext,
): Proto<*> =
    proto
        .serializeProto(serializationContext)
        .deserializeProto(deserializationContext)
