/*
 * Struct-building node whose children are the proto first, then the field ops in map order;
 * storageCopy copies each one.
 */
package com.valrenia.dpl.lang

data class OpCreateStruct(val proto: Op, val values: Map<String, Op>) : Op() {
    override fun children(): List<Op> = listOf(proto) + values.values

    override fun storageCopy(): OpCreateStruct =
        OpCreateStruct(proto.storageCopy(), values.mapValues { (_, value) -> value.storageCopy() })
}
