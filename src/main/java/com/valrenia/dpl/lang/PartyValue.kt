/*
 * Party scalar wrapping a string; isEmpty compares with the shared EMPTY instance, and storageCopy
 * returns this instance itself.
 */
package com.valrenia.dpl.lang

class PartyValue(override val value: String) : ScalarValue<String>() {
    override val type = PartyType

    fun isEmpty() = this == EMPTY

    companion object {
        val EMPTY = PartyValue("")
    }

    override fun storageCopy(): PartyValue {
        return this
    }
}
