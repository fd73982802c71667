/*
 * References a protocol instance by id, shown as prototypeId#id, with no nested values.
 */
package com.valrenia.npl.lang

data class ProtocolReferenceValue(
    val id: ProtocolId,
    override val type: ProtoRef,
) : Value() {
    override fun toString() = "${type.prototypeId}#$id"
    override fun valuesInside(): List<Value> = emptyList()
}
