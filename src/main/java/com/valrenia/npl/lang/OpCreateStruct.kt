/*
 * Builds a struct from a proto and named values; children are the proto, then the values in map
 * order.
 */
package com.valrenia.npl.lang

public data class OpCreateStruct(
    val proto: Op,
    val values: Map<String, Op>,
    val typeArguments: List<TypeInstanceRef>,
) : Op() {
    override fun children(): List<Op> = listOf(proto) + values.values
}
