/*
 * Base for prototype values: its type is a ProtoRef built from the wrapped type, and it holds no
 * nested values.
 */
package com.valrenia.npl.lang

sealed class Proto<T : Type>(
    val actualType: T,
) : Value() {

    override val type = ProtoRef(actualType)
    open fun toRef() = type

    open val protoId: ProtoId get() = type.protoId

    override fun valuesInside() = listOf<Value>()
}
