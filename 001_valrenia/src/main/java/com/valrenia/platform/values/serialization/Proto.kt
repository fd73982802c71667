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

private fun ActionProto.serializeActionProto(ctx: SerializationContext): ValueOuterClass.ActionProto {
    return ValueOuterClass.ActionProto.newBuilder()
        .setType(serializeActionType(this.actualType, ctx))
        .setPreamble(serializeOp(this.preamble, ctx))
        .setObligation(this.obligation)
        .setRequirements(serializeOp(this.requirements, ctx))
        .setUpdates(serializeOp(this.updates, ctx))
        .setBreached(serializeOp(this.breached, ctx))
        .setValidFrom(serializeOp(this.validFrom, ctx))
        .setValidUntil(serializeOp(this.validUntil, ctx))
        .addAllStates(this.states)
        .build()
}

private fun ValueOuterClass.ActionProto.deserializeActionProto(
    ctx: DeserializationContext,
): ActionProto {
    return ActionProto(
        actualType = this.type.deserializeActionType(ctx),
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

private fun ProtocolProto.serializeProtocolProto(ctx: SerializationContext): ValueOuterClass.ProtocolProto {
    return ValueOuterClass.ProtocolProto.newBuilder()
        .setType(serializeProtocolType(this.actualType, ctx))
        .addAllActions(this.actions)
        .setRequirements(serializeOp(this.requirements, ctx))
        .setConstructor(serializeOpChunk(this.constructor, ctx))
        .setInitializer(serializeOp(this.initializer, ctx))
        .setStates(serializeOp(this.states, ctx))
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

private fun ValueOuterClass.ProtocolProto.deserializeProtocolProto(
    ctx: DeserializationContext,
): ProtocolProto {
    return ProtocolProto(
        actualType = this.type.deserializeProtocolType(ctx),
        actions = this.actionsList,
        requirements = this.requirements.deserializeOp(ctx),
        constructor = this.constructor.deserializeOpChunk(ctx),
        initializer = this.initializer.deserializeOp(ctx),
        states = this.states.deserializeOp(ctx),
        notifies = when (optionalNotifiesCase) {
            ValueOuterClass.ProtocolProto.OptionalNotifiesCase.NOTIFIES -> {
                this.notifies.notifiesList.map { ProtoId.parse(it) }.toSet()
            }

            else -> {
                null
            }
        },
    )
}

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
        .setType(serializeFunctionType(this.actualType, ctx))
        .setPreamble(serializeOpChunk(this.preamble, ctx))
        .setBody(serializeOp(this.body, ctx))
        .setRequirements(serializeOp(this.requirements, ctx))
        .also { builder ->
            this.postamble?.also {
                builder.setPostamble(serializeOp(it, ctx))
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
            ValueOuterClass.FunctionProto.Capture.NOT_SET,
            ValueOuterClass.FunctionProto.Capture.LOCAL_FRAME,
            -> FunctionProto.Capture.All

            ValueOuterClass.FunctionProto.Capture.NONE -> FunctionProto.Capture.None

            ValueOuterClass.FunctionProto.Capture.LEXICALS -> FunctionProto.Capture.Lexicals(
                this.lexicalsList ?: emptyList(),
            )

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
            this.postamble.deserializeOp(ctx)
        } else {
            null
        },
        requirements = if (this.hasRequirements()) {
            this.requirements.deserializeOp(ctx)
        } else {
            OpNone
        },
    )
}

private fun ConstProto.serializeConstProto(ctx: SerializationContext): ValueOuterClass.ConstProto {
    return ValueOuterClass.ConstProto.newBuilder()
        .setName(this.protoId.toString())
        .setValue(serializeValue(this.value, ctx))
        .build()
}

private fun ValueOuterClass.ConstProto.deserializeConstProto(
    ctx: DeserializationContext,
): ConstProto {
    return ConstProto(
        protoId = ProtoId.parse(this.name),
        value = this.value.deserializeValue(ctx),
    )
}

private fun serializeProtoImpl(typeRepr: TypeOuterClass.TypeRepr): ValueOuterClass.ProtoImpl {
    return ValueOuterClass.ProtoImpl.newBuilder()
        .setType(typeRepr)
        .build()
}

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
            .setNotificationProto(serializeProtoImpl(serializeNotificationType(this.actualType, ctx)))
            .build()
        is StructProto -> ValueOuterClass.Proto.newBuilder()
            .setStructProto(serializeProtoImpl(serializeStructType(this.actualType, ctx)))
            .build()
        is StatesProto -> ValueOuterClass.Proto.newBuilder()
            .setStatesProto(serializeProtoImpl(serializeStatesType(this.actualType)))
            .build()
        is ConstProto -> ValueOuterClass.Proto.newBuilder()
            .setConstProto(serializeConstProto(ctx))
            .build()
        is UnionProto -> ValueOuterClass.Proto.newBuilder()
            .setUnionProto(serializeProtoImpl(serializeUnionType(this.actualType, ctx)))
            .build()
        is IdentifierProto -> ValueOuterClass.Proto.newBuilder()
            .setIdentifierProto(serializeProtoImpl(serializeIdentifierType(this.actualType)))
            .build()
        is EnumProto -> ValueOuterClass.Proto.newBuilder()
            .setEnumProto(serializeProtoImpl(serializeEnumType(this.actualType)))
            .build()
    }

fun ValueOuterClass.Proto.deserializeProto(ctx: DeserializationContext): Proto<*> =
    when (this.protoCase) {
        ValueOuterClass.Proto.ProtoCase.ACTION_PROTO -> this.actionProto.deserializeActionProto(ctx)
        ValueOuterClass.Proto.ProtoCase.PROTOCOL_PROTO -> this.protocolProto.deserializeProtocolProto(ctx)
        ValueOuterClass.Proto.ProtoCase.FUNCTION_PROTO -> this.functionProto.deserializeFunctionProto(ctx)
        ValueOuterClass.Proto.ProtoCase.NOTIFICATION_PROTO -> NotificationProto(deserializeNotificationType(this.notificationProto.type, ctx))
        ValueOuterClass.Proto.ProtoCase.STRUCT_PROTO -> StructProto(deserializeStructType(this.structProto.type, ctx))
        ValueOuterClass.Proto.ProtoCase.STATES_PROTO -> StatesProto(deserializeStatesType(this.statesProto.type, ctx))
        ValueOuterClass.Proto.ProtoCase.CONST_PROTO -> this.constProto.deserializeConstProto(ctx)
        ValueOuterClass.Proto.ProtoCase.UNION_PROTO -> UnionProto(deserializeUnionType(this.unionProto.type, ctx))
        ValueOuterClass.Proto.ProtoCase.IDENTIFIER_PROTO -> IdentifierProto(deserializeIdentifierType(this.identifierProto.type, ctx))
        ValueOuterClass.Proto.ProtoCase.ENUM_PROTO -> EnumProto(deserializeEnumType(this.enumProto.type, ctx))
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
