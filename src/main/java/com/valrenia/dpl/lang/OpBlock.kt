/*
 * Wraps a single body op; a storage copy rebuilds the block around a copied body.
 */
package com.valrenia.dpl.lang

data class OpBlock(val body: Op) : Op() {
    override fun children() = listOf(body)

    override fun storageCopy() = OpBlock(body.storageCopy())
}
