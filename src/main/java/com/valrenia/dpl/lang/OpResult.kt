/*
 * Wraps a single operation as a result, exposing it as its only child.
 */
package com.valrenia.dpl.lang

public data class OpResult(val value: Op) : Op() {
    override fun children(): List<Op> = listOf(value)

    override fun storageCopy(): OpResult = copy(value = value.storageCopy())
}
