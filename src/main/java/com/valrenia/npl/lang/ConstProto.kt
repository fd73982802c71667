/*
 * A constant proto wrapping a text, number, boolean, party or date-time value, typed by the
 * value's resolved type.
 */
package com.valrenia.npl.lang

class ConstProto(override val protoId: ProtoId, val value: Value) : Proto<Type>(value.type.resolved) {
    init {
        require(value is TextValue || value is NumberValue || value is BooleanValue || value is PartyValue || value is DateTimeValue)
    }

    override fun toRef(): ProtoRef = ProtoRef(protoId)
}
