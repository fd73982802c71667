/*
 * Wraps one proto op as its only child; storageCopy copies it recursively.
 */
package com.valrenia.dpl.lang

data class OpGetConst(val proto: Op) : Op() {
    override fun children(): List<Op> = listOf(proto)
    override fun storageCopy(): OpGetConst = OpGetConst(proto.storageCopy())
}
