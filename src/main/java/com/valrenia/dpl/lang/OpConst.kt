/*
 * Leaf op wrapping a Value; storageCopy copies that Value.
 */
package com.valrenia.dpl.lang

data class OpConst(val value: Value) : OpLeaf() {
    override fun storageCopy() = OpConst(
        value.storageCopy(),
    )
}
