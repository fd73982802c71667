/*
 * Structural equality for closure and protocol values: after a reference-identity shortcut, two
 * values match when their proto references and captured frames match, and protocol values must
 * also share an id.
 */
package com.valrenia.platform.values.equals

import com.valrenia.npl.lang.ClosureValue
import com.valrenia.npl.lang.FunctionValue
import com.valrenia.npl.lang.NotificationValue
import com.valrenia.npl.lang.ProtocolValue

private fun eqFunctionValue(l: FunctionValue, r: FunctionValue): Boolean = l === r || (
        eqProtoRef(l.protoRef, r.protoRef) && eqFrame(l.frame, r.frame)
        )

private fun eqNotificationValue(l: NotificationValue, r: NotificationValue): Boolean = l === r || (
        eqProtoRef(l.protoRef, r.protoRef) && eqFrame(l.frame, r.frame)
        )

fun eqProtocolValue(l: ProtocolValue, r: ProtocolValue): Boolean =
    l === r || (eqProtocolId(l.id, r.id)) && eqProtoRef(l.type, r.type) && eqFrame(l.frame, r.frame)

/**
 * The right value must have the left value's subtype, so a function never equals a notification
 * even when the other fields match.
 */
fun eqClosureValue(l: ClosureValue, r: ClosureValue): Boolean = l === r || when (l) {
    is FunctionValue -> r is FunctionValue && eqFunctionValue(l, r)
    is NotificationValue -> r is NotificationValue && eqNotificationValue(l, r)
}
