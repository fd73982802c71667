/*
 * Walks a proto and hands every type and op it contains to a TypeCollector, then returns the same
 * proto instance. collectProto picks a path by proto kind. Const, states, enum and identifier
 * protos visit nothing. The other kinds first collect their actualType through the matching
 * collect*Type function, then visit their op-bearing parts with collectOp or collectOpChunk.
 */
package com.valrenia.npl.lang.types

import com.valrenia.npl.lang.ActionProto
import com.valrenia.npl.lang.ActionType
import com.valrenia.npl.lang.ConstProto
import com.valrenia.npl.lang.EnumProto
import com.valrenia.npl.lang.FunctionProto
import com.valrenia.npl.lang.FunctionType
import com.valrenia.npl.lang.IdentifierProto
import com.valrenia.npl.lang.NotificationProto
import com.valrenia.npl.lang.NotificationType
import com.valrenia.npl.lang.Proto
import com.valrenia.npl.lang.ProtocolProto
import com.valrenia.npl.lang.ProtocolType
import com.valrenia.npl.lang.StatesProto
import com.valrenia.npl.lang.StructProto
import com.valrenia.npl.lang.StructType
import com.valrenia.npl.lang.UnionProto
import com.valrenia.npl.lang.UnionType

/**
 * The when has no else, so Proto must be sealed; adding a new Proto subtype stops compilation here
 * until it gets its own branch.
 */
internal fun Proto<*>.collectProto(tc: TypeCollector) =
    when (this) {
        is ConstProto -> this
        is StatesProto -> this
        is EnumProto -> this
        is IdentifierProto -> this
        is StructProto -> collectStructProto(tc)
        is ProtocolProto -> collectProtocolProto(tc)
        is ActionProto -> collectActionProto(tc)
        is FunctionProto -> collectFunctionProto(tc)
        is NotificationProto -> collectNotificationProto(tc)
        is UnionProto -> collectUnionProto(tc)
    }

// Extensions

private fun StructProto.collectStructProto(tc: TypeCollector): StructProto {
    (actualType as StructType).collectStructType(tc)
    return this
}

/**
 * The cast throws ClassCastException if actualType is not a ProtocolType; the other helpers make
 * the same assumption for their own kinds.
 */
private fun ProtocolProto.collectProtocolProto(tc: TypeCollector): ProtocolProto {
    (actualType as ProtocolType).collectProtocolType(tc)
    requirements.collectOp(tc)
    // The constructor is visited with collectOpChunk, while requirements, initializer and states
    // use collectOp.
    constructor.collectOpChunk(tc)
    initializer.collectOp(tc)
    states.collectOp(tc)
    return this
}

private fun ActionProto.collectActionProto(tc: TypeCollector): ActionProto {
    (actualType as ActionType).collectActionType(tc)
    preamble.collectOp(tc)
    requirements.collectOp(tc)
    updates.collectOp(tc)
    breached.collectOp(tc)
    validFrom.collectOp(tc)
    validUntil.collectOp(tc)
    return this
}

private fun FunctionProto.collectFunctionProto(tc: TypeCollector): FunctionProto {
    (actualType as FunctionType).collectFunctionType(tc)
    // Here it is the preamble that goes through collectOpChunk.
    preamble.collectOpChunk(tc)
    body.collectOp(tc)
    // A null postamble is skipped; the other three parts are always visited.
    postamble?.also { it.collectOp(tc) }
    requirements.collectOp(tc)
    return this
}

private fun NotificationProto.collectNotificationProto(tc: TypeCollector): NotificationProto {
    (actualType as NotificationType).collectNotificationType(tc)
    return this
}

private fun UnionProto.collectUnionProto(tc: TypeCollector): UnionProto {
    (actualType as UnionType).collectUnionType(tc)
    return this
}
