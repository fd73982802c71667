/*
 * Declares the services runtime code calls on: a settable clock, collected notifications, the call
 * stack, protocol dereferencing, prototype loading and invoking callables.
 */
package com.valrenia.npl.lang.runtime

import com.valrenia.npl.lang.ElementLocation
import com.valrenia.npl.lang.Notification
import com.valrenia.npl.lang.Proto
import com.valrenia.npl.lang.ProtoRef
import com.valrenia.npl.lang.ProtocolReferenceValue
import com.valrenia.npl.lang.ProtocolState
import com.valrenia.npl.lang.Value
import java.time.Instant

interface RuntimeDelegate {
    var runtimeTime: Instant

    val notifications: List<Notification>

    fun callstack(): List<ElementLocation?>

    fun dereference(value: ProtocolReferenceValue): ProtocolState

    /**
     * Callers pick T; the loaded prototype is returned as that type.
     */
    fun <T : Proto<*>> runLoadProto(ref: ProtoRef): T

    fun runInvoke(callee: Value, arguments: List<Value>): Value
}
