/*
 * A singleton node with no children; storageCopy returns the same object.
 */
package com.valrenia.dpl.lang

object OpSelf : Op() {
    override fun children(): List<Op> = emptyList()

    override fun storageCopy(): OpSelf = this
}
