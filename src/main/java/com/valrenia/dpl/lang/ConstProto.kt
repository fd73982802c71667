/*
 * Named constant prototype typed by its value; construction throws IllegalArgumentException unless
 * the value is text, number, Boolean, party or date-time.
 */
package com.valrenia.dpl.lang

class ConstProto(val name: String, val value: Value) : Proto<Type>(value.type) {
    init {
        require(
            value is TextValue || value is NumberValue || value is BooleanValue ||
                value is PartyValue || value is DateTimeValue,
        )
    }

    override fun toRef(): ProtoRef = ProtoRef(name)

    override fun storageCopy() = this
}
