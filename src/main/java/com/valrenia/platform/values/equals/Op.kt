/*
 * Decides whether two compiled Op trees are structurally equal. eqOp switches on the left node's
 * subtype and requires the right node to be the same subtype. It then compares each listed field:
 * strings, numbers, booleans and date-times through the eqString, eqBigDecimal, eqBoolean and
 * eqZonedDateTime helpers, child ops by recursing into eqOp, type references through eqTypeRef and
 * constants through Value eq. eqOpChunk and eqOp call each other because chunks nest inside other
 * ops. Both begin with a reference-identity check, so an identical subtree is accepted without
 * being walked.
 */
package com.valrenia.platform.values.equals

import com.valrenia.npl.lang.Op
import com.valrenia.npl.lang.OpAnd
import com.valrenia.npl.lang.OpAssert
import com.valrenia.npl.lang.OpBecome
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
import com.valrenia.npl.lang.TypeInstanceRef
import com.valrenia.npl.lang.TypeRef

/**
 * Compares two chunks position by position: the body sizes must match, then each pair goes through
 * eqOp. So [load a, load b] and [load b, load a] are unequal. The size check comes first because
 * zip stops at the shorter list and would otherwise accept a chunk that is a prefix of the other.
 */
fun eqOpChunk(l: OpChunk, r: OpChunk): Boolean =
    l === r ||
        eqInt(l.body.size, r.body.size) &&
        l.body.zip(r.body).all { (l, r) -> eqOp(l, r) }

/**
 * The when has no else, so it must cover every Op subtype plus null, and adding a subtype stops
 * this from compiling until a branch is added. Lists are compared by size, then pairwise in order.
 * The maps of OpCreateStruct and OpWith are compared by size, then by key lookup, so entry order
 * is ignored. For OpNotify's resume, two nulls or two equal strings match; if only one side is
 * null, the elvis yields false. OpInfo compares its location, so the same op at two source
 * locations is unequal.
 */
fun eqOp(l: Op?, r: Op?): Boolean =
    l === r || when (l) {
        // This is reached only when l is null and the identity check failed, which means r is
        // non-null, so the result here is false; the branch makes the when exhaustive over Op?.
        null -> r == null
        is OpConst -> r is OpConst && l.value eq r.value
        is OpTextLiteral -> r is OpTextLiteral && eqString(l.value, r.value)
        is OpNumberLiteral -> r is OpNumberLiteral && eqBigDecimal(l.value, r.value)
        is OpPartyLiteral -> r is OpPartyLiteral && eqString(l.value, r.value)
        is OpDateTimeLiteral -> r is OpDateTimeLiteral && eqZonedDateTime(l.value, r.value)
        is OpBooleanLiteral -> r is OpBooleanLiteral && eqBoolean(l.value, r.value)
        is OpUnitLiteral -> r is OpUnitLiteral
        is OpLoadProto -> r is OpLoadProto && eqProtoRef(l.ref, r.ref)
        is OpCheck -> r is OpCheck && eqString(l.name, r.name) &&
            eqTypeRef(l.type, r.type) &&
            eqOp(l.value, r.value)
        is OpInvoke -> r is OpInvoke && eqOp(l.receiver, r.receiver) && eqOp(l.callee, r.callee) &&
            eqInt(l.arguments.size, r.arguments.size) &&
            l.arguments.zip(r.arguments).all { (l, r) -> eqOp(l, r) } &&
            (l.typeArguments === r.typeArguments ||
                eqInt(l.typeArguments.size, r.typeArguments.size) &&
                l.typeArguments.zip(r.typeArguments).all { (l, r) -> eqTypeRef(l, r) })
        is OpSelf -> r is OpSelf
        is OpNone -> r is OpNone
        is OpInfo -> r is OpInfo && eqLocation(l.location, r.location) && eqOp(l.op, r.op)
        is OpLoad -> r is OpLoad && eqString(l.key, r.key)
        is OpStore -> r is OpStore && eqString(l.key, r.key) &&
            eqOp(l.value, r.value) &&
            eqBoolean(l.define, r.define)
        is OpGetValue -> r is OpGetValue && eqOp(l.receiver, r.receiver) &&
            eqString(l.key, r.key)
        is OpPutValue -> r is OpPutValue && eqOp(l.receiver, r.receiver) &&
            eqString(l.key, r.key) &&
            eqOp(l.value, r.value)
        is OpSetTime -> r is OpSetTime && eqOp(l.time, r.time)
        is OpCheckState -> r is OpCheckState &&
            eqInt(l.states.size, r.states.size) &&
            l.states.zip(r.states).all { (l, r) -> eqOp(l, r) }
        is OpAssert -> r is OpAssert && eqOp(l.require, r.require) &&
            eqString(l.snippet, r.snippet)
        is OpBecome -> r is OpBecome && eqString(l.state, r.state)
        is OpNotify -> r is OpNotify && eqOp(l.notification, r.notification) &&
            eqInt(l.arguments.size, r.arguments.size) &&
            l.arguments.zip(r.arguments).all { (l, r) -> eqOp(l, r) } &&
            l.resume?.let { resume -> r.resume?.let { resume2 -> eqString(resume, resume2) } } ?: (l.resume == null && r.resume == null)
        is OpSelect -> r is OpSelect &&
            eqInt(l.parties.size, r.parties.size) &&
            l.parties.zip(r.parties).all { (l, r) -> eqOp(l, r) } &&
            eqOp(l.receiver, r.receiver) &&
            eqString(l.action, r.action) &&
            eqInt(l.arguments.size, r.arguments.size) &&
            l.arguments.zip(r.arguments).all { (l, r) -> eqOp(l, r) }
        is OpResult -> r is OpResult && eqOp(l.value, r.value)
        is OpCond -> r is OpCond && eqOp(l.condition, r.condition) &&
            eqOp(l.consequent, r.consequent) &&
            eqOp(l.alternate, r.alternate)
        is OpRepeat -> r is OpRepeat && eqOp(l.preamble, r.preamble) &&
            eqOp(l.condition, r.condition) &&
            eqOp(l.body, r.body)
        is OpChunk -> r is OpChunk && eqOpChunk(l, r)
        is OpBlock -> r is OpBlock && eqOp(l.body, r.body)
        is OpCreateProtocol -> r is OpCreateProtocol && eqOp(l.proto, r.proto) &&
            eqInt(l.parties.size, r.parties.size) &&
            l.parties.zip(r.parties).all { (l, r) -> eqOp(l, r) } &&
            eqInt(l.arguments.size, r.arguments.size) &&
            l.arguments.zip(r.arguments).all { (l, r) -> eqOp(l, r) }
        is OpCreateFunction -> r is OpCreateFunction && eqOp(l.proto, r.proto)
        is OpCreateNotification -> r is OpCreateNotification && eqOp(l.proto, r.proto)
        is OpCreateIdentifier -> r is OpCreateIdentifier && eqOp(l.proto, r.proto)
        is OpCreateStruct -> r is OpCreateStruct && eqOp(l.proto, r.proto) &&
            eqInt(l.values.size, r.values.size) &&
            // every key of the left map must be present on the right with an equal value
            l.values.all { (k, v) -> r.values[k]?.let { eqOp(it, v) } ?: false } &&
            (l.typeArguments === r.typeArguments ||
                eqInt(l.typeArguments.size, r.typeArguments.size) &&
                l.typeArguments.zip(r.typeArguments).all { (l, r) -> eqTypeRef(l, r) })
        is OpWith -> r is OpWith && eqOp(l.receiver, r.receiver) &&
            eqInt(l.values.size, r.values.size) &&
            l.values.all { (k, v) -> r.values[k]?.let { eqOp(it, v) } ?: false }
        is OpEq -> r is OpEq && eqOp(l.lhs, r.lhs) && eqOp(l.rhs, r.rhs)
        is OpNe -> r is OpNe && eqOp(l.lhs, r.lhs) && eqOp(l.rhs, r.rhs)
        is OpOr -> r is OpOr && eqOp(l.lhs, r.lhs) && eqOp(l.rhs, r.rhs)
        is OpAnd -> r is OpAnd && eqOp(l.lhs, r.lhs) && eqOp(l.rhs, r.rhs)
        is OpGetConst -> r is OpGetConst && eqOp(l.proto, r.proto)
        is OpMatch -> r is OpMatch && eqOp(l.matchExpr, r.matchExpr) &&
            eqInt(l.cases.size, r.cases.size) &&
            l.cases.zip(r.cases).all { (l, r) -> eqOp(l, r) }
        is OpTypeMatchCase -> r is OpTypeMatchCase &&
            eqTypeRef(l.type, r.type) &&
            eqOp(l.body, r.body)
        is OpValueMatchCase -> r is OpValueMatchCase && eqOp(l.value, r.value) &&
            eqOp(l.body, r.body)
        is OpElseMatchCase -> r is OpElseMatchCase && eqOp(l.body, r.body)
    }
