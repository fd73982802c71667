/*
 * Sealed closure value typed by its prototype reference, whose nested values are the slot values
 * of its frame.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.lang.runtime.VariableFrame

sealed class ClosureValue(
    val protoRef: ProtoRef,
    val frame: VariableFrame,
) : Value() {
    override val type = protoRef

    override fun valuesInside(): List<Value> = frame.slots.values.toList()
}
