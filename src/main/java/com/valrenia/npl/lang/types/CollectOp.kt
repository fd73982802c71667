/*
 * Walks an operation tree depth-first and hands every nested operation and type reference to a
 * shared TypeCollector. collectOp picks a helper by the runtime kind of the node. Each helper
 * feeds its child operations back into collectOp, and its type references to collectTypeRef or
 * collectTypeInstanceRef. Leaf kinds such as literals, loads and constants have no children to
 * visit. Every function returns its own receiver, so callers get back the same node, and whatever
 * the walk gathers is held by the collector passed all the way down.
 */
package com.valrenia.npl.lang.types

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

/**
 * The complexity comes from the single branch per operation kind below.
 */
@Suppress("CyclomaticComplexMethod")
internal fun Op.collectOp(tc: TypeCollector): Op {
    // The when is used as a statement, so branch values are dropped; the leaf branch yielding this
    // does nothing but end the descent. A new operation kind needs its own branch here before its
    // children are visited.
    when (this) {
        is OpBooleanLiteral,
        is OpTextLiteral,
        is OpNumberLiteral,
        is OpDateTimeLiteral,
        is OpUnitLiteral,
        is OpPartyLiteral,
        is OpSelf,
        is OpNone,
        is OpLoad,
        is OpBecome,
        is OpConst,
        is OpLoadProto,
        -> this

        is OpChunk -> collectOpChunk(tc)
        is OpBlock -> collectOpBlock(tc)
        is OpEq -> collectOpBinary(tc)
        is OpNe -> collectOpBinary(tc)
        is OpOr -> collectOpBinary(tc)
        is OpAnd -> collectOpBinary(tc)
        is OpInfo -> collectOpInfo(tc)
        is OpCheck -> collectOpCheck(tc)
        is OpCheckState -> collectOpCheckState(tc)
        is OpAssert -> collectOpAssert(tc)
        is OpResult -> collectOpResult(tc)
        is OpStore -> collectOpStore(tc)
        is OpGetConst -> collectOpGetConst(tc)
        is OpGetValue -> collectOpGetValue(tc)
        is OpPutValue -> collectOpPutValue(tc)
        is OpSetTime -> collectOpSetTime(tc)
        is OpCreateProtocol -> collectOpCreateProtocol(tc)
        is OpCreateStruct -> collectOpCreateStruct(tc)
        is OpCreateIdentifier -> collectOpCreateIdentifier(tc)
        is OpCreateFunction -> collectOpCreateFunction(tc)
        is OpCreateNotification -> collectOpCreateNotification(tc)
        is OpInvoke -> collectOpInvoke(tc)
        is OpWith -> collectOpWith(tc)
        is OpNotify -> collectOpNotify(tc)
        is OpSelect -> collectOpSelect(tc)
        is OpCond -> collectOpCond(tc)
        is OpRepeat -> collectOpRepeat(tc)
        is OpMatch -> collectOpMatch(tc)
        is OpTypeMatchCase -> collectOpTypeMatchCase(tc)
        is OpValueMatchCase -> collectOpValueMatchCase(tc)
        is OpElseMatchCase -> collectOpElseMatchCase(tc)
    }
    // The result is always the receiver itself: passing in an OpEq returns that same OpEq.
    return this
}

/**
 * Visits the chunk's operations in list order; an empty body visits nothing. Unlike most helpers
 * here it is internal, so other code in the module can start a walk from a chunk.
 */
internal fun OpChunk.collectOpChunk(tc: TypeCollector): OpChunk {
    body.forEach { it.collectOp(tc) }
    return this
}

/**
 * A block wraps exactly one body operation, which is visited directly.
 */
internal fun OpBlock.collectOpBlock(tc: TypeCollector): OpBlock {
    body.collectOp(tc)
    return this
}

private fun OpResult.collectOpResult(tc: TypeCollector): OpResult {
    value.collectOp(tc)
    return this
}

private fun OpSetTime.collectOpSetTime(tc: TypeCollector): OpSetTime {
    time.collectOp(tc)
    return this
}

private fun OpInfo.collectOpInfo(tc: TypeCollector): OpInfo {
    op.collectOp(tc)
    return this
}

/**
 * Both the declared type reference and the checked value are visited, so types named only in a
 * check still reach the collector.
 */
private fun OpCheck.collectOpCheck(tc: TypeCollector): OpCheck {
    type.collectTypeRef(tc)
    value.collectOp(tc)
    return this
}

/**
 * Each state operation is visited in list order.
 */
private fun OpCheckState.collectOpCheckState(tc: TypeCollector): OpCheckState {
    states.forEach { it.collectOp(tc) }
    return this
}

private fun OpAssert.collectOpAssert(tc: TypeCollector): OpAssert {
    require.collectOp(tc)
    return this
}

private fun OpStore.collectOpStore(tc: TypeCollector): OpStore {
    value.collectOp(tc)
    return this
}

private fun OpGetConst.collectOpGetConst(tc: TypeCollector): OpGetConst {
    proto.collectOp(tc)
    return this
}

private fun OpGetValue.collectOpGetValue(tc: TypeCollector): OpGetValue {
    receiver.collectOp(tc)
    return this
}

private fun OpPutValue.collectOpPutValue(tc: TypeCollector): OpPutValue {
    receiver.collectOp(tc)
    value.collectOp(tc)
    return this
}

/**
 * The prototype is visited first, then every party, then the observers, then each argument; this
 * order fixes the order in which the collector sees them.
 */
private fun OpCreateProtocol.collectOpCreateProtocol(tc: TypeCollector): OpCreateProtocol {
    proto.collectOp(tc)
    parties.forEach { it.collectOp(tc) }
    observers.collectOp(tc)
    arguments.forEach { it.collectOp(tc) }
    return this
}

private fun OpCreateIdentifier.collectOpCreateIdentifier(tc: TypeCollector): OpCreateIdentifier {
    proto.collectOp(tc)
    return this
}

/**
 * Only the map's values are visited; its keys are not. Type arguments go through
 * collectTypeInstanceRef, not collectOp.
 */
private fun OpCreateStruct.collectOpCreateStruct(tc: TypeCollector): OpCreateStruct {
    proto.collectOp(tc)
    values.values.forEach { it.collectOp(tc) }
    typeArguments.forEach { it.collectTypeInstanceRef(tc) }
    return this
}

private fun OpCreateFunction.collectOpCreateFunction(tc: TypeCollector): OpCreateFunction {
    proto.collectOp(tc)
    return this
}

private fun OpCreateNotification.collectOpCreateNotification(tc: TypeCollector): OpCreateNotification {
    proto.collectOp(tc)
    return this
}

/**
 * The receiver is optional; the safe call skips it when null, so an invoke without a receiver
 * visits only the callee, the arguments and the type arguments.
 */
private fun OpInvoke.collectOpInvoke(tc: TypeCollector): OpInvoke {
    receiver?.collectOp(tc)
    callee.collectOp(tc)
    arguments.forEach { it.collectOp(tc) }
    typeArguments.forEach { it.collectTypeInstanceRef(tc) }
    return this
}

/**
 * As with struct creation, only the values of the field map are visited.
 */
private fun OpWith.collectOpWith(tc: TypeCollector): OpWith {
    receiver.collectOp(tc)
    values.values.forEach { it.collectOp(tc) }
    return this
}

private fun OpNotify.collectOpNotify(tc: TypeCollector): OpNotify {
    notification.collectOp(tc)
    arguments.forEach { it.collectOp(tc) }
    return this
}

/**
 * Parties come before the receiver and the arguments in the visit order.
 */
private fun OpSelect.collectOpSelect(tc: TypeCollector): OpSelect {
    parties.forEach { it.collectOp(tc) }
    receiver.collectOp(tc)
    arguments.forEach { it.collectOp(tc) }
    return this
}

/**
 * All three parts are visited whatever the condition would evaluate to, since the walk is static
 * and never executes anything.
 */
private fun OpCond.collectOpCond(tc: TypeCollector): OpCond {
    condition.collectOp(tc)
    consequent.collectOp(tc)
    alternate.collectOp(tc)
    return this
}

/**
 * Preamble, condition and body are each visited once; no iteration happens, because nothing is
 * run.
 */
private fun OpRepeat.collectOpRepeat(tc: TypeCollector): OpRepeat {
    preamble.collectOp(tc)
    condition.collectOp(tc)
    body.collectOp(tc)
    return this
}

/**
 * Shared by OpEq, OpNe, OpOr and OpAnd through their common OpBinary type: left side first, then
 * right.
 */
private fun OpBinary.collectOpBinary(tc: TypeCollector): OpBinary {
    lhs.collectOp(tc)
    rhs.collectOp(tc)
    return this
}

/**
 * Each case goes back through collectOp, which routes it to the type, value or else case helper
 * below.
 */
private fun OpMatch.collectOpMatch(tc: TypeCollector): OpMatch {
    matchExpr.collectOp(tc)
    cases.forEach { it.collectOp(tc) }
    return this
}

/**
 * Type cases use collectTypeInstanceRef, while OpCheck uses collectTypeRef for its type.
 */
private fun OpTypeMatchCase.collectOpTypeMatchCase(tc: TypeCollector): OpTypeMatchCase {
    type.collectTypeInstanceRef(tc)
    body.collectOp(tc)
    return this
}

private fun OpValueMatchCase.collectOpValueMatchCase(tc: TypeCollector): OpValueMatchCase {
    value.collectOp(tc)
    body.collectOp(tc)
    return this
}

/**
 * An else case has no pattern, so only its body is visited.
 */
private fun OpElseMatchCase.collectOpElseMatchCase(tc: TypeCollector): OpElseMatchCase {
    body.collectOp(tc)
    return this
}
