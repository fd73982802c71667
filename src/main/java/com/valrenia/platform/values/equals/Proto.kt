/*
 * Decides whether two compiled prototypes are structurally equal. eqProto dispatches on the left
 * prototype's kind and hands a same-kind pair to a private comparer; a pair of different kinds
 * gives false. Most kinds compare only their actualType through eqStructType and the other type
 * comparers. Action, protocol and function prototypes also compare their compiled op bodies
 * through eqOp and eqOpChunk, and const prototypes compare their id and stored value.
 */
package com.valrenia.platform.values.equals

import com.valrenia.npl.lang.ActionProto
import com.valrenia.npl.lang.ConstProto
import com.valrenia.npl.lang.EnumProto
import com.valrenia.npl.lang.FunctionProto
import com.valrenia.npl.lang.IdentifierProto
import com.valrenia.npl.lang.NotificationProto
import com.valrenia.npl.lang.Proto
import com.valrenia.npl.lang.ProtoId
import com.valrenia.npl.lang.ProtocolProto
import com.valrenia.npl.lang.StatesProto
import com.valrenia.npl.lang.StructProto
import com.valrenia.npl.lang.Type
import com.valrenia.npl.lang.UnionProto

/**
 * Compares the action type, the obligation flag and each op slot, then the states list by size and
 * position, so the same state names in another order count as different.
 */
@Suppress("ReturnCount", "CyclomaticComplexMethod")
private fun eqActionProto(l: ActionProto, r: ActionProto): Boolean {
    return l === r ||
        eqActionType(l.actualType, r.actualType) &&
        eqOp(l.preamble, r.preamble) &&
        eqBoolean(l.obligation, r.obligation) &&
        eqOp(l.requirements, r.requirements) &&
        eqOp(l.updates, r.updates) &&
        eqOp(l.breached, r.breached) &&
        eqOp(l.validFrom, r.validFrom) &&
        eqOp(l.validUntil, r.validUntil) &&
        (l.states === r.states || l.states.let { ls -> r.states.let { rs -> eqInt(ls.size, rs.size) && ls.zip(rs).all { (l, r) -> eqString(l, r) } } })
}

/**
 * The action names are compared as an ordered string list, the constructor as a chunk and the
 * other op slots with eqOp.
 */
@Suppress("ReturnCount", "CyclomaticComplexMethod")
private fun eqProtocolProto(l: ProtocolProto, r: ProtocolProto): Boolean {
    return l === r ||
        eqProtocolType(l.actualType, r.actualType) &&
        (l.actions === r.actions || l.actions.let { la -> r.actions.let { ra -> eqInt(la.size, ra.size) && la.zip(ra).all { (l, r) -> eqString(l, r) } } }) &&
        eqOp(l.requirements, r.requirements) &&
        eqOpChunk(l.constructor, r.constructor) &&
        eqOp(l.initializer, r.initializer) &&
        eqOp(l.states, r.states)
}

/**
 * The postamble is nullable: both absent counts as equal, both present must be equal ops, and one
 * present with the other absent gives false.
 */
@Suppress("ReturnCount", "CyclomaticComplexMethod")
private fun eqFunctionProto(l: FunctionProto, r: FunctionProto): Boolean {
    return l === r ||
        eqFunctionType(l.actualType, r.actualType) &&
        eqOpChunk(l.preamble, r.preamble) &&
        eqOp(l.body, r.body) &&
        (l.postamble == null && r.postamble == null || (l.postamble != null && r.postamble != null && eqOp(l.postamble!!, r.postamble!!))) &&
        eqCapture(l.capture, r.capture) &&
        eqOp(l.requirements, r.requirements)
}

/**
 * None and All match only the same singleton; Lexicals need the same names in the same order.
 */
@Suppress("ReturnCount")
private fun eqCapture(l: FunctionProto.Capture, r: FunctionProto.Capture): Boolean {
    return when (l) {
        FunctionProto.Capture.None -> r == FunctionProto.Capture.None
        FunctionProto.Capture.All -> r == FunctionProto.Capture.All
        is FunctionProto.Capture.Lexicals -> r is FunctionProto.Capture.Lexicals && l.lexicals.let { ll -> r.lexicals.let { rl -> ll === rl || eqInt(ll.size, rl.size) && ll.zip(rl).all { (l, r) -> eqString(l, r) } } }
    }
}

/**
 * This prototype, like the struct, states, union, identifier and enum ones below, is compared only
 * through its actualType.
 */
private fun eqNotificationProto(l: NotificationProto, r: NotificationProto): Boolean {
    return l === r || eqNotificationType(l.actualType, r.actualType)
}

private fun eqStructProto(l: StructProto, r: StructProto): Boolean {
    return l === r || eqStructType(l.actualType, r.actualType)
}

private fun eqStatesProto(l: StatesProto, r: StatesProto): Boolean {
    return l === r || eqStatesType(l.actualType, r.actualType)
}

private fun eqUnionProto(l: UnionProto, r: UnionProto): Boolean {
    return l === r || eqUnionType(l.actualType, r.actualType)
}

private fun eqIdentifierProto(l: IdentifierProto, r: IdentifierProto): Boolean {
    return l === r || eqIdentifierType(l.actualType, r.actualType)
}

private fun eqEnumProto(l: EnumProto, r: EnumProto): Boolean {
    return l === r || eqEnumType(l.actualType, r.actualType)
}

/**
 * This is the only comparer here that checks the prototype id; the type goes through eqType and
 * the value through Value eq.
 */
private fun eqConstProto(l: ConstProto, r: ConstProto): Boolean {
    return l === r || eqProtoId(l.protoId, r.protoId) && eqType(l.actualType, r.actualType) && l.value eq r.value
}

/**
 * Ids are compared by their string forms, so two distinct ProtoId objects that print the same text
 * are equal.
 */
fun eqProtoId(l: ProtoId, r: ProtoId): Boolean {
    return l === r || eqString(l.toString(), r.toString())
}

/**
 * The when lists ten kinds without an else, so it must cover every Proto subtype, and a new kind
 * fails to compile until a branch is added.
 */
@Suppress("CyclomaticComplexMethod")
fun eqProto(l: Proto<out Type>, r: Proto<out Type>): Boolean {
    return l === r ||
        when (l) {
            is ActionProto -> r is ActionProto && eqActionProto(l, r)
            is ProtocolProto -> r is ProtocolProto && eqProtocolProto(l, r)
            is FunctionProto -> r is FunctionProto && eqFunctionProto(l, r)
            is NotificationProto -> r is NotificationProto && eqNotificationProto(l, r)
            is StructProto -> r is StructProto && eqStructProto(l, r)
            is StatesProto -> r is StatesProto && eqStatesProto(l, r)
            is ConstProto -> r is ConstProto && eqConstProto(l, r)
            is UnionProto -> r is UnionProto && eqUnionProto(l, r)
            is IdentifierProto -> r is IdentifierProto && eqIdentifierProto(l, r)
            is EnumProto -> r is EnumProto && eqEnumProto(l, r)
        }
}
