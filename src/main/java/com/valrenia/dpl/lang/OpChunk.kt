/*
 * Op sequence, empty by default; children and copies follow body order.
 */
package com.valrenia.dpl.lang

data class OpChunk(val body: List<Op> = emptyList()) : Op() {
    override fun children() = body

    override fun storageCopy() = this.copy(
        body = body.map { it.storageCopy() },
    )
}
