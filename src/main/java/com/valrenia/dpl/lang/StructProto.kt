/*
 * Prototype bound to a StructType; copying it to storage returns the same instance.
 */
package com.valrenia.dpl.lang

public class StructProto(type: StructType) : Proto<StructType>(type = type) {
    override fun storageCopy(): StructProto = this
}
