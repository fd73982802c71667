/*
 * Leaf operation that refers to a proto by its ProtoRef.
 */
package com.valrenia.dpl.lang

public data class OpLoadProto(val ref: ProtoRef) : OpLeaf() {
    override fun storageCopy(): OpLoadProto = this
}
