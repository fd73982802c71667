/*
 * Attaches a Location to one op; storageCopy keeps the location and copies the op.
 */
package com.valrenia.dpl.lang

data class OpInfo(val location: Location, val op: Op) : Op() {
    override fun children(): List<Op> = listOf(op)
    override fun storageCopy(): OpInfo = OpInfo(location, op.storageCopy())
}
