/*
 * Converts compiled Op trees to and from protobuf OpOuterClass messages. serializeOp switches on
 * the Kotlin subtype, builds a fresh Op envelope and sets one case of its oneof, either inline for
 * literals or through a private serializeOpX helper. deserializeOp switches on opCase and rebuilds
 * the node, mostly through a matching deserializeOpX helper. Both walks recurse into child ops and
 * pass the same context down to value and type-reference conversions. Chunks also have public
 * entry points, since an OpChunk is written inside an Op envelope with the chunk case set.
 */
package com.valrenia.platform.values.serialization

import com.valrenia.npl.lang.BuiltinReference
import com.valrenia.npl.lang.Op
import com.valrenia.npl.lang.OpAnd
import com.valrenia.npl.lang.OpAssert
import com.valrenia.npl.lang.OpBecome
import com.valrenia.npl.lang.OpBinary
import com.valrenia.npl.lang.OpBlock
import com.valrenia.npl.lang.OpBooleanLiteral
import com.valrenia.npl.lang.OpCheck
import com.valrenia.npl.lang.OpCheckState
import com.valrenia.npl.lang.OpChunk
import com.valrenia.npl.lang.OpCond
import com.valrenia.npl.lang.OpConst
import com.valrenia.npl.lang.OpCreateFunction
import com.valrenia.npl.lang.OpCreateIdentifier
import com.valrenia.npl.lang.OpCreateNotification
import com.valrenia.npl.lang.OpCreateProtocol
import com.valrenia.npl.lang.OpCreateStruct
import com.valrenia.npl.lang.OpDateTimeLiteral
import com.valrenia.npl.lang.OpElseMatchCase
import com.valrenia.npl.lang.OpEq
import com.valrenia.npl.lang.OpGetConst
import com.valrenia.npl.lang.OpGetValue
import com.valrenia.npl.lang.OpInfo
import com.valrenia.npl.lang.OpInvoke
import com.valrenia.npl.lang.OpLoad
import com.valrenia.npl.lang.OpLoadProto
import com.valrenia.npl.lang.OpMatch
import com.valrenia.npl.lang.OpNe
import com.valrenia.npl.lang.OpNone
import com.valrenia.npl.lang.OpNotify
import com.valrenia.npl.lang.OpNumberLiteral
import com.valrenia.npl.lang.OpOr
import com.valrenia.npl.lang.OpPartyLiteral
import com.valrenia.npl.lang.OpPutValue
import com.valrenia.npl.lang.OpRepeat
import com.valrenia.npl.lang.OpResult
import com.valrenia.npl.lang.OpSelect
import com.valrenia.npl.lang.OpSelf
import com.valrenia.npl.lang.OpSetTime
import com.valrenia.npl.lang.OpStore
import com.valrenia.npl.lang.OpTextLiteral
import com.valrenia.npl.lang.OpTypeMatchCase
import com.valrenia.npl.lang.OpUnitLiteral
import com.valrenia.npl.lang.OpValueMatchCase
import com.valrenia.npl.lang.OpWith
import com.valrenia.proto.OpOuterClass

import java.time.ZonedDateTime

/**
 * Writes the source location beside the wrapped op, recursing into the op so its whole subtree is
 * nested inside this message.
 */
private fun serializeOpInfo(
    info: OpInfo,
    ctx: SerializationContext,
): OpOuterClass.OpInfo = OpOuterClass.OpInfo.newBuilder()
    .setLocation(info.location.serializeLocation())
    .setOp(info.op.serializeOp(ctx))
    .build()

/**
 * The location is decoded without the context; the wrapped op is decoded recursively through
 * deserializeOp.
 */
private fun deserializeOpInfo(
    info: OpOuterClass.OpInfo,
    ctx: DeserializationContext,
): OpInfo = OpInfo(
    location = info.location.deserializeLocation(),
    op = info.op.deserializeOp(ctx),
)

/**
 * The define flag is written as the Define enum rather than as a bool, and key and value are
 * always set.
 */
private fun serializeOpStore(
    store: OpStore,
    ctx: SerializationContext,
): OpOuterClass.OpStore = OpOuterClass.OpStore.newBuilder()
    .setKey(store.key)
    .setValue(store.value.serializeOp(ctx))
    .setDefine(if (store.define) OpOuterClass.OpStore.Define.DEFINE else OpOuterClass.OpStore.Define.DO_NOT_DEFINE)
    .build()

/**
 * This reverses serializeOpStore; only the two known Define values map to a flag.
 */
private fun deserializeOpStore(
    store: OpOuterClass.OpStore,
    ctx: DeserializationContext,
): OpStore = OpStore(
    key = store.key,
    value = store.value.deserializeOp(ctx),
    define = when (store.define) {
        // DEFINE becomes true and DO_NOT_DEFINE false; any other enum value throws
        // DeserializationException naming the field and the message.
        OpOuterClass.OpStore.Define.DEFINE -> true
        OpOuterClass.OpStore.Define.DO_NOT_DEFINE -> false
        else -> throw DeserializationException("OpStore.define", store)
    },
)

/**
 * Writes the receiver subtree with the key as a plain string.
 */
private fun serializeOpGetValue(
    value: OpGetValue,
    ctx: SerializationContext,
): OpOuterClass.OpGetValue = OpOuterClass.OpGetValue.newBuilder()
    .setReceiver(value.receiver.serializeOp(ctx))
    .setKey(value.key)
    .build()

private fun deserializeOpGetValue(
    value: OpOuterClass.OpGetValue,
    ctx: DeserializationContext,
): OpGetValue = OpGetValue(
    receiver = value.receiver.deserializeOp(ctx),
    key = value.key,
)

/**
 * The layout is that of OpGetValue plus the subtree of the value to store.
 */
private fun serializeOpPutValue(
    value: OpPutValue,
    ctx: SerializationContext,
): OpOuterClass.OpPutValue = OpOuterClass.OpPutValue.newBuilder()
    .setReceiver(value.receiver.serializeOp(ctx))
    .setKey(value.key)
    .setValue(value.value.serializeOp(ctx))
    .build()

private fun deserializeOpPutValue(
    value: OpOuterClass.OpPutValue,
    ctx: DeserializationContext,
): OpPutValue = OpPutValue(
    receiver = value.receiver.deserializeOp(ctx),
    key = value.key,
    value = value.value.deserializeOp(ctx),
)

/**
 * The snippet text travels with the required condition, so it survives a round trip.
 */
private fun serializeOpAssert(
    assertion: OpAssert,
    ctx: SerializationContext,
): OpOuterClass.OpAssert = OpOuterClass.OpAssert.newBuilder()
    .setRequire(assertion.require.serializeOp(ctx))
    .setSnippet(assertion.snippet)
    .build()

private fun deserializeOpAssert(
    oa: OpOuterClass.OpAssert,
    ctx: DeserializationContext,
): OpAssert = OpAssert(
    require = oa.require.deserializeOp(ctx),
    snippet = oa.snippet,
)

/**
 * Arguments keep their order. The resume name is optional and is written only when non-null, so
 * the message records whether one was present.
 */
private fun serializeOpNotify(
    notify: OpNotify,
    ctx: SerializationContext,
): OpOuterClass.OpNotify {
    val builder = OpOuterClass.OpNotify.newBuilder()
        .setNotification(notify.notification.serializeOp(ctx))
        .addAllArguments(notify.arguments.map { it.serializeOp(ctx) })
    // Calling setResume only for a present name sets the optional resume case, which
    // deserializeOpNotify checks to tell null from an empty name.
    notify.resume?.let { builder.setResume(it) }
    return builder.build()
}

/**
 * resume is read only when optionalResumeCase is RESUME. A message written with a null resume
 * comes back with null, and one written with an empty name comes back with an empty string.
 */
private fun deserializeOpNotify(
    notify: OpOuterClass.OpNotify,
    ctx: DeserializationContext,
): OpNotify = OpNotify(
    notification = notify.notification.deserializeOp(ctx),
    arguments = notify.argumentsList.map { it.deserializeOp(ctx) },
    resume = if (notify.optionalResumeCase == OpOuterClass.OpNotify.OptionalResumeCase.RESUME) notify.resume else null,
)

/**
 * Parties and arguments are written as repeated fields in list order, so their order survives the
 * round trip.
 */
private fun serializeOpSelect(
    select: OpSelect,
    ctx: SerializationContext,
): OpOuterClass.OpSelect = OpOuterClass.OpSelect.newBuilder()
    .addAllParties(select.parties.map { it.serializeOp(ctx) })
    .setReceiver(select.receiver.serializeOp(ctx))
    .setAction(select.action)
    .addAllArguments(select.arguments.map { it.serializeOp(ctx) })
    .build()

/**
 * Lists come back in the order they were written; the action name is copied as a string.
 */
private fun deserializeOpSelect(
    select: OpOuterClass.OpSelect,
    ctx: DeserializationContext,
): OpSelect = OpSelect(
    parties = select.partiesList.map { it.deserializeOp(ctx) },
    receiver = select.receiver.deserializeOp(ctx),
    action = select.action,
    arguments = select.argumentsList.map { it.deserializeOp(ctx) },
)

/**
 * All three branches are serialized unconditionally, so each must be present.
 */
private fun serializeOpCond(
    cond: OpCond,
    ctx: SerializationContext,
): OpOuterClass.OpCond = OpOuterClass.OpCond.newBuilder()
    .setCondition(cond.condition.serializeOp(ctx))
    .setConsequent(cond.consequent.serializeOp(ctx))
    .setAlternate(cond.alternate.serializeOp(ctx))
    .build()

private fun deserializeOpCond(
    cond: OpOuterClass.OpCond,
    ctx: DeserializationContext,
): OpCond = OpCond(
    condition = cond.condition.deserializeOp(ctx),
    consequent = cond.consequent.deserializeOp(ctx),
    alternate = cond.alternate.deserializeOp(ctx),
)

/**
 * The preamble, condition and body are each written as a full op subtree.
 */
private fun serializeOpRepeat(
    loop: OpRepeat,
    ctx: SerializationContext,
): OpOuterClass.OpRepeat =
    OpOuterClass.OpRepeat.newBuilder()
        .setPreamble(loop.preamble.serializeOp(ctx))
        .setCondition(loop.condition.serializeOp(ctx))
        .setBody(loop.body.serializeOp(ctx))
        .build()

private fun deserializeOpRepeat(
    repeat: OpOuterClass.OpRepeat,
    ctx: DeserializationContext,
): OpRepeat =
    OpRepeat(
        preamble = repeat.preamble.deserializeOp(ctx),
        condition = repeat.condition.deserializeOp(ctx),
        body = repeat.body.deserializeOp(ctx),
    )

/**
 * Observers are always written, even when they hold the default.
 */
private fun serializeOpCreateProtocol(
    protocol: OpCreateProtocol,
    ctx: SerializationContext,
): OpOuterClass.OpCreateProtocol = OpOuterClass.OpCreateProtocol.newBuilder()
    .setProto(protocol.proto.serializeOp(ctx))
    .addAllParties(protocol.parties.map { it.serializeOp(ctx) })
    .setObservers(protocol.observers.serializeOp(ctx))
    .addAllArguments(protocol.arguments.map { it.serializeOp(ctx) })
    .build()

/**
 * This reverses serializeOpCreateProtocol, but it accepts messages that carry no observers.
 */
private fun deserializeOpCreateProtocol(
    protocol: OpOuterClass.OpCreateProtocol,
    ctx: DeserializationContext,
): OpCreateProtocol = OpCreateProtocol(
    proto = protocol.proto.deserializeOp(ctx),
    parties = protocol.partiesList.map { it.deserializeOp(ctx) },
    // Messages without observers fall back to the empty observers op
    observers = if (protocol.hasObservers()) protocol.observers.deserializeOp(ctx) else OpCreateProtocol.emptyObservers,
    arguments = protocol.argumentsList.map { it.deserializeOp(ctx) },
)

/**
 * Field values are serialized entry by entry with their keys unchanged; type arguments go through
 * serializeTypeInstanceRef with the context.
 */
private fun serializeOpCreateStruct(
    struct: OpCreateStruct,
    ctx: SerializationContext,
): OpOuterClass.OpCreateStruct = OpOuterClass.OpCreateStruct.newBuilder()
    .setProto(struct.proto.serializeOp(ctx))
    .putAllValues(struct.values.mapValues { (_, value) -> value.serializeOp(ctx) })
    .addAllTypeArguments(struct.typeArguments.map { it.serializeTypeInstanceRef(ctx) })
    .build()

/**
 * The values map is rebuilt by key; eqOp compares such maps by key lookup, so entry order after
 * the round trip does not affect equality.
 */
private fun deserializeOpCreateStruct(
    struct: OpOuterClass.OpCreateStruct,
    ctx: DeserializationContext,
): OpCreateStruct = OpCreateStruct(
    proto = struct.proto.deserializeOp(ctx),
    values = struct.valuesMap.mapValues { (_, value) -> value.deserializeOp(ctx) },
    typeArguments = struct.typeArgumentsList.map { ref -> ref.deserializeTypeInstanceRef(ctx) },
)

/**
 * Only the proto op is stored, because an identifier creation carries nothing else.
 */
private fun serializeOpCreateIdentifier(
    identifier: OpCreateIdentifier,
    ctx: SerializationContext,
): OpOuterClass.OpCreateIdentifier = OpOuterClass.OpCreateIdentifier.newBuilder()
    .setProto(identifier.proto.serializeOp(ctx))
    .build()

private fun deserializeOpCreateIdentifier(
    identifier: OpOuterClass.OpCreateIdentifier,
    ctx: DeserializationContext,
): OpCreateIdentifier = OpCreateIdentifier(
    identifier.proto.deserializeOp(ctx),
)

/**
 * The receiver and the map of replacement values are each serialized, and the values keep their
 * keys.
 */
private fun serializeOpWith(
    with: OpWith,
    ctx: SerializationContext,
): OpOuterClass.OpWith = OpOuterClass.OpWith.newBuilder()
    .setReceiver(with.receiver.serializeOp(ctx))
    .putAllValues(with.values.mapValues { (_, value) -> value.serializeOp(ctx) })
    .build()

private fun deserializeOpWith(
    with: OpOuterClass.OpWith,
    ctx: DeserializationContext,
): OpWith = OpWith(
    receiver = with.receiver.deserializeOp(ctx),
    values = with.valuesMap.mapValues { (_, value) -> value.deserializeOp(ctx) },
)

/**
 * Shared by OpEq, OpNe, OpOr and OpAnd. The message does not record the operator: the Op case set
 * by serializeOp carries it, and deserializeOp picks the class from that case.
 */
private fun serializeOpBinary(
    binary: OpBinary,
    ctx: SerializationContext,
): OpOuterClass.OpBinary = OpOuterClass.OpBinary.newBuilder()
    .setLhs(binary.lhs.serializeOp(ctx))
    .setRhs(binary.rhs.serializeOp(ctx))
    .build()

/**
 * The name, the type reference and the value subtree are written together.
 */
private fun serializeOpCheck(
    check: OpCheck,
    ctx: SerializationContext,
): OpOuterClass.OpCheck = OpOuterClass.OpCheck.newBuilder()
    .setName(check.name)
    .setType(check.type.serializeTypeRef(ctx))
    .setValue(check.value.serializeOp(ctx))
    .build()

/**
 * The type is decoded as a type-instance reference through the context.
 */
private fun deserializeOpCheck(
    check: OpOuterClass.OpCheck,
    ctx: DeserializationContext,
): OpCheck = OpCheck(
    name = check.name,
    type = check.type.deserializeTypeInstanceRef(ctx),
    value = check.value.deserializeOp(ctx),
)

/**
 * The receiver is optional and written only when present; the callee, arguments and type arguments
 * are always written.
 */
private fun serializeOpInvoke(
    invoke: OpInvoke,
    ctx: SerializationContext,
): OpOuterClass.OpInvoke {
    val builder = OpOuterClass.OpInvoke.newBuilder()
    // setReceiver returns the same builder, so withReceiver is that builder whether or not a
    // receiver was set, and the elvis covers a null receiver.
    val withReceiver = invoke.receiver
        ?.let {
            builder.setReceiver(it.serializeOp(ctx))
        } ?: builder

    return withReceiver
        .setCallee(invoke.callee.serializeOp(ctx))
        .addAllArguments(invoke.arguments.map { it.serializeOp(ctx) })
        .addAllTypeArguments(invoke.typeArguments.map { it.serializeTypeInstanceRef(ctx) })
        .build()
}

/**
 * hasReceiver chooses between a decoded receiver and null, matching the optional receiver on
 * writing.
 */
private fun deserializeOpInvoke(
    invoke: OpOuterClass.OpInvoke,
    ctx: DeserializationContext,
): OpInvoke =
    OpInvoke(
        receiver = if (invoke.hasReceiver()) invoke.receiver.deserializeOp(ctx) else null,
        // Without a callee, the member names a builtin
        callee = if (invoke.hasCallee()) {
            invoke.callee.deserializeOp(ctx)
        } else {
            // This branch is reached only for messages without a callee, which serializeOpInvoke
            // never produces because it always sets one.
            OpConst(BuiltinReference(invoke.member))
        },
        arguments = invoke.argumentsList.map { it.deserializeOp(ctx) },
        typeArguments = invoke.typeArgumentsList.map { it.deserializeTypeInstanceRef(ctx) },
    )

/**
 * The states are written in order, each as an op subtree.
 */
private fun serializeOpCheckState(
    state: OpCheckState,
    ctx: SerializationContext,
): OpOuterClass.OpCheckState = OpOuterClass.OpCheckState.newBuilder()
    .addAllStates(state.states.map { it.serializeOp(ctx) })
    .build()

private fun deserializeOpCheckState(
    state: OpOuterClass.OpCheckState,
    ctx: DeserializationContext,
): OpCheckState = OpCheckState(
    states = state.statesList.map { it.deserializeOp(ctx) },
)

/**
 * Builds the bare chunk message; serializeOpChunk wraps it in an Op envelope.
 */
private fun serializeOpChunkInternal(
    chunk: OpChunk,
    ctx: SerializationContext,
): OpOuterClass.OpChunk = OpOuterClass.OpChunk.newBuilder()
    .addAllBody(chunk.body.map { it.serializeOp(ctx) })
    .build()

/**
 * Each body op is decoded in order into a new OpChunk.
 */
private fun deserializeOpChunkInternal(
    chunk: OpOuterClass.OpChunk,
    ctx: DeserializationContext,
): OpChunk = OpChunk(
    body = chunk.bodyList.map { it.deserializeOp(ctx) },
)

/**
 * Load and become carry only strings, so they need no context.
 */
private fun serializeOpLoad(load: OpLoad): OpOuterClass.OpLoad = OpOuterClass.OpLoad.newBuilder()
    .setKey(load.key)
    .build()

private fun deserializeOpLoad(load: OpOuterClass.OpLoad): OpLoad = OpLoad(load.key)

private fun serializeOpBecome(become: OpBecome): OpOuterClass.OpBecome = OpOuterClass.OpBecome.newBuilder()
    .setState(become.state)
    .build()

private fun deserializeOpBecome(become: OpOuterClass.OpBecome): OpBecome = OpBecome(become.state)

/**
 * The when has no else, so every Op subtype needs a branch, and adding a subtype fails to compile
 * until one is added. Each branch returns a complete Op with one case set. Numbers go through
 * serializeBigDecimal, parties through serializeParty and date-times as ZonedDateTime.toString
 * text. OpChunk is delegated to serializeOpChunk so that path and direct chunk callers produce the
 * same envelope.
 */
fun Op.serializeOp(
    ctx: SerializationContext,
): OpOuterClass.Op = when (this) {
    is OpConst -> OpOuterClass.Op.newBuilder()
        .setConst(OpOuterClass.OpConst.newBuilder().setValue(this.value.serializeScalarValue()))
        .build()
    is OpTextLiteral -> OpOuterClass.Op.newBuilder()
        .setTextLiteral(OpOuterClass.OpTextLiteral.newBuilder().setValue(this.value))
        .build()
    is OpNumberLiteral -> OpOuterClass.Op.newBuilder()
        .setNumberLiteral(OpOuterClass.OpNumberLiteral.newBuilder().setValue(this.value.serializeBigDecimal()))
        .build()
    is OpPartyLiteral -> OpOuterClass.Op.newBuilder()
        .setPartyLiteral(OpOuterClass.OpPartyLiteral.newBuilder().setValue(this.value.serializeParty()))
        .build()
    is OpDateTimeLiteral -> OpOuterClass.Op.newBuilder()
        .setDateTimeLiteral(OpOuterClass.OpDateTimeLiteral.newBuilder().setValue(this.value.toString()))
        .build()
    is OpBooleanLiteral -> OpOuterClass.Op.newBuilder()
        .setBooleanLiteral(OpOuterClass.OpBooleanLiteral.newBuilder().setValue(this.value))
        .build()
    is OpUnitLiteral -> OpOuterClass.Op.newBuilder()
        .setUnitLiteral(OpOuterClass.OpUnitLiteral.newBuilder().build())
        .build()
    is OpLoadProto -> OpOuterClass.Op.newBuilder()
        .setLoadProto(OpOuterClass.OpLoadProto.newBuilder().setRef(this.ref.serializeProtoRef()))
        .build()
    is OpCheck -> OpOuterClass.Op.newBuilder()
        .setCheck(serializeOpCheck(this, ctx))
        .build()
    is OpInvoke -> OpOuterClass.Op.newBuilder()
        .setInvoke(serializeOpInvoke(this, ctx))
        .build()
    is OpSelf -> OpOuterClass.Op.newBuilder()
        .setSelf(empty)
        .build()
    is OpNone -> OpOuterClass.Op.newBuilder()
        .setNone(empty)
        .build()
    is OpInfo -> OpOuterClass.Op.newBuilder()
        .setInfo(serializeOpInfo(this, ctx))
        .build()
    is OpLoad -> OpOuterClass.Op.newBuilder()
        .setLoad(serializeOpLoad(this))
        .build()
    is OpStore -> OpOuterClass.Op.newBuilder()
        .setStore(serializeOpStore(this, ctx))
        .build()
    is OpGetValue -> OpOuterClass.Op.newBuilder()
        .setGetValue(serializeOpGetValue(this, ctx))
        .build()
    is OpPutValue -> OpOuterClass.Op.newBuilder()
        .setPutValue(serializeOpPutValue(this, ctx))
        .build()
    is OpSetTime -> OpOuterClass.Op.newBuilder()
        .setSetTime(OpOuterClass.OpSetTime.newBuilder().setTime(this.time.serializeOp(ctx)))
        .build()
    is OpCheckState -> OpOuterClass.Op.newBuilder()
        .setCheckState(serializeOpCheckState(this, ctx))
        .build()
    is OpAssert -> OpOuterClass.Op.newBuilder()
        .setAssert(serializeOpAssert(this, ctx))
        .build()
    is OpBecome -> OpOuterClass.Op.newBuilder()
        .setBecome(serializeOpBecome(this))
        .build()
    is OpNotify -> OpOuterClass.Op.newBuilder()
        .setNotify(serializeOpNotify(this, ctx))
        .build()
    is OpSelect -> OpOuterClass.Op.newBuilder()
        .setSelect(serializeOpSelect(this, ctx))
        .build()
    is OpResult -> OpOuterClass.Op.newBuilder()
        .setResult(OpOuterClass.OpResult.newBuilder().setValue(this.value.serializeOp(ctx)))
        .build()
    is OpCond -> OpOuterClass.Op.newBuilder()
        .setCond(serializeOpCond(this, ctx))
        .build()
    is OpRepeat -> OpOuterClass.Op.newBuilder()
        .setRepeat(serializeOpRepeat(this, ctx))
        .build()
    is OpChunk -> serializeOpChunk(ctx)
    is OpBlock -> OpOuterClass.Op.newBuilder()
        .setBlock(OpOuterClass.OpBlock.newBuilder().setBody(this.body.serializeOp(ctx)))
        .build()
    is OpCreateProtocol -> OpOuterClass.Op.newBuilder()
        .setCreateProtocol(serializeOpCreateProtocol(this, ctx))
        .build()
    is OpCreateFunction -> OpOuterClass.Op.newBuilder()
        .setCreateFunction(OpOuterClass.OpProto.newBuilder().setProto(this.proto.serializeOp(ctx)))
        .build()
    is OpCreateNotification -> OpOuterClass.Op.newBuilder()
        .setCreateNotification(OpOuterClass.OpProto.newBuilder().setProto(this.proto.serializeOp(ctx)))
        .build()
    is OpCreateStruct -> OpOuterClass.Op.newBuilder()
        .setCreateStruct(serializeOpCreateStruct(this, ctx))
        .build()
    is OpCreateIdentifier -> OpOuterClass.Op.newBuilder()
        .setCreateIdentifier(serializeOpCreateIdentifier(this, ctx))
        .build()
    is OpWith -> OpOuterClass.Op.newBuilder()
        .setWith(serializeOpWith(this, ctx))
        .build()
    is OpEq -> OpOuterClass.Op.newBuilder()
        .setEq(serializeOpBinary(this, ctx))
        .build()
    is OpNe -> OpOuterClass.Op.newBuilder()
        .setNe(serializeOpBinary(this, ctx))
        .build()
    is OpOr -> OpOuterClass.Op.newBuilder()
        .setOr(serializeOpBinary(this, ctx))
        .build()
    is OpAnd -> OpOuterClass.Op.newBuilder()
        .setAnd(serializeOpBinary(this, ctx))
        .build()
    is OpGetConst -> OpOuterClass.Op.newBuilder()
        .setGetConst(OpOuterClass.OpProto.newBuilder().setProto(this.proto.serializeOp(ctx)))
        .build()
    is OpMatch -> OpOuterClass.Op.newBuilder()
        .setMatch(
            OpOuterClass.OpMatch.newBuilder()
                .setMatchExpr(this.matchExpr.serializeOp(ctx))
                .addAllMatchCases(this.cases.map { it.serializeOp(ctx) }),
        )
        .build()
    is OpTypeMatchCase -> OpOuterClass.Op.newBuilder()
        .setTypeMatchCase(
            OpOuterClass.OpTypeMatchCase.newBuilder()
                .setType(this.type.serializeTypeRef(ctx))
                .setBody(this.body.serializeOp(ctx))
                .build(),
        )
        .build()
    is OpValueMatchCase -> OpOuterClass.Op.newBuilder()
        .setValueMatchCase(
            OpOuterClass.OpValueMatchCase.newBuilder()
                .setValue(this.value.serializeOp(ctx))
                .setBody(this.body.serializeOp(ctx))
                .build(),
        )
        .build()
    is OpElseMatchCase -> OpOuterClass.Op.newBuilder()
        .setElseMatchCase(
            OpOuterClass.OpElseMatchCase.newBuilder()
                .setBody(this.body.serializeOp(ctx))
                .build(),
        )
        .build()
}

/**
 * Each case reads only the sub-message that matches opCase. OpSelf and OpNone are returned as the
 * shared objects, while OpUnitLiteral is constructed anew each time. The four binary cases read
 * lhs and rhs from the same OpBinary shape and differ only in the class built.
 */
fun OpOuterClass.Op.deserializeOp(ctx: DeserializationContext): Op = when (opCase) {
    // A message with no op case cannot be rebuilt, so it throws DeserializationException naming Op
    // and the case.
    OpOuterClass.Op.OpCase.OP_NOT_SET, null -> throw DeserializationException(Op::class.java.simpleName, opCase)
    OpOuterClass.Op.OpCase.SELF -> OpSelf
    OpOuterClass.Op.OpCase.NONE -> OpNone
    OpOuterClass.Op.OpCase.INFO -> deserializeOpInfo(this.info, ctx)
    // Constants decode through deserializeScalarValue, the counterpart of serializeScalarValue in
    // serializeOp.
    OpOuterClass.Op.OpCase.CONST -> OpConst(
        value = this.const.value.deserializeScalarValue(),
    )
    OpOuterClass.Op.OpCase.LOAD -> deserializeOpLoad(this.load)
    OpOuterClass.Op.OpCase.STORE -> deserializeOpStore(this.store, ctx)
    OpOuterClass.Op.OpCase.GET_VALUE -> deserializeOpGetValue(this.getValue, ctx)
    OpOuterClass.Op.OpCase.PUT_VALUE -> deserializeOpPutValue(this.putValue, ctx)
    // The proto reference decodes without the context, as it is written without one.
    OpOuterClass.Op.OpCase.LOAD_PROTO -> OpLoadProto(
        ref = this.loadProto.ref.deserializeProtoRef(),
    )
    OpOuterClass.Op.OpCase.SET_TIME -> OpSetTime(this.setTime.time.deserializeOp(ctx))
    OpOuterClass.Op.OpCase.CHECK -> deserializeOpCheck(this.check, ctx)
    OpOuterClass.Op.OpCase.CHECK_STATE -> deserializeOpCheckState(this.checkState, ctx)
    OpOuterClass.Op.OpCase.ASSERT -> deserializeOpAssert(this.assert, ctx)
    OpOuterClass.Op.OpCase.BECOME -> deserializeOpBecome(this.become)
    OpOuterClass.Op.OpCase.INVOKE -> deserializeOpInvoke(this.invoke, ctx)
    OpOuterClass.Op.OpCase.NOTIFY -> deserializeOpNotify(this.notify, ctx)
    OpOuterClass.Op.OpCase.SELECT -> deserializeOpSelect(this.select, ctx)
    // Result and block each wrap a single child op, decoded recursively.
    OpOuterClass.Op.OpCase.RESULT -> OpResult(this.result.value.deserializeOp(ctx))
    OpOuterClass.Op.OpCase.COND -> deserializeOpCond(this.cond, ctx)
    // Passes this whole envelope to deserializeOpChunk, which reads its chunk field.
    OpOuterClass.Op.OpCase.CHUNK -> deserializeOpChunk(ctx)
    OpOuterClass.Op.OpCase.BLOCK -> OpBlock(this.block.body.deserializeOp(ctx))
    OpOuterClass.Op.OpCase.CREATE_PROTOCOL -> deserializeOpCreateProtocol(this.createProtocol, ctx)
    OpOuterClass.Op.OpCase.CREATE_FUNCTION -> OpCreateFunction(this.createFunction.proto.deserializeOp(ctx))
    OpOuterClass.Op.OpCase.CREATE_IDENTIFIER -> deserializeOpCreateIdentifier(this.createIdentifier, ctx)
    OpOuterClass.Op.OpCase.CREATE_NOTIFICATION -> OpCreateNotification(this.createNotification.proto.deserializeOp(ctx))
    OpOuterClass.Op.OpCase.CREATE_STRUCT -> deserializeOpCreateStruct(this.createStruct, ctx)
    OpOuterClass.Op.OpCase.WITH -> deserializeOpWith(this.with, ctx)
    OpOuterClass.Op.OpCase.EQ -> OpEq(
        lhs = this.eq.lhs.deserializeOp(ctx),
        rhs = this.eq.rhs.deserializeOp(ctx),
    )
    OpOuterClass.Op.OpCase.NE -> OpNe(
        lhs = this.ne.lhs.deserializeOp(ctx),
        rhs = this.ne.rhs.deserializeOp(ctx),
    )
    OpOuterClass.Op.OpCase.AND -> OpAnd(
        lhs = this.and.lhs.deserializeOp(ctx),
        rhs = this.and.rhs.deserializeOp(ctx),
    )
    OpOuterClass.Op.OpCase.OR -> OpOr(
        lhs = this.or.lhs.deserializeOp(ctx),
        rhs = this.or.rhs.deserializeOp(ctx),
    )
    OpOuterClass.Op.OpCase.TEXT_LITERAL -> OpTextLiteral(value = this.textLiteral.value)
    // Numbers come back through deserializeBigDecimal, the counterpart of serializeBigDecimal used
    // when writing.
    OpOuterClass.Op.OpCase.NUMBER_LITERAL -> OpNumberLiteral(this.numberLiteral.value.deserializeBigDecimal())
    // The party literal keeps only the party field of its nested value.
    OpOuterClass.Op.OpCase.PARTY_LITERAL -> OpPartyLiteral(this.partyLiteral.value.party)
    // ZonedDateTime.parse reads back, zone included, the text that toString produced in
    // serializeOp.
    OpOuterClass.Op.OpCase.DATE_TIME_LITERAL -> OpDateTimeLiteral(ZonedDateTime.parse(this.dateTimeLiteral.value))
    OpOuterClass.Op.OpCase.BOOLEAN_LITERAL -> OpBooleanLiteral(this.booleanLiteral.value)
    OpOuterClass.Op.OpCase.UNIT_LITERAL -> OpUnitLiteral()
    OpOuterClass.Op.OpCase.GET_CONST -> OpGetConst(this.getConst.proto.deserializeOp(ctx))
    // Each match case is a full Op envelope decoded through deserializeOp, and the cases keep
    // their written order.
    OpOuterClass.Op.OpCase.MATCH -> OpMatch(
        matchExpr = this.match.matchExpr.deserializeOp(ctx),
        cases = this.match.matchCasesList.map { it.deserializeOp(ctx) },
    )
    OpOuterClass.Op.OpCase.TYPE_MATCH_CASE -> OpTypeMatchCase(
        type = this.typeMatchCase.type.deserializeTypeInstanceRef(ctx),
        body = this.typeMatchCase.body.deserializeOp(ctx),
    )
    OpOuterClass.Op.OpCase.VALUE_MATCH_CASE -> OpValueMatchCase(
        value = this.valueMatchCase.value.deserializeOp(ctx),
        body = this.valueMatchCase.body.deserializeOp(ctx),
    )
    OpOuterClass.Op.OpCase.ELSE_MATCH_CASE -> OpElseMatchCase(
        body = this.elseMatchCase.body.deserializeOp(ctx),
    )
    OpOuterClass.Op.OpCase.REPEAT -> deserializeOpRepeat(this.repeat, ctx)
}

/**
 * Gives callers that hold an OpChunk the same Op envelope with the chunk case that serializeOp
 * produces for it.
 */
fun OpChunk.serializeOpChunk(
    ctx: SerializationContext,
): OpOuterClass.Op = OpOuterClass.Op.newBuilder()
    .setChunk(serializeOpChunkInternal(this, ctx))
    .build()

/**
 * Reads the chunk field without checking opCase. On a message whose case is not CHUNK, protobuf
 * returns the default chunk, which yields an OpChunk with an empty body.
 */
fun OpOuterClass.Op.deserializeOpChunk(
    ctx: DeserializationContext,
): OpChunk = deserializeOpChunkInternal(this.chunk, ctx)
