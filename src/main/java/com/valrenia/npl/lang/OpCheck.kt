/*
 * Stores a name and a type reference, but only value is exposed through children().
 */
package com.valrenia.npl.lang

data class OpCheck(val name: String, val type: TypeInstanceRef, val value: Op) : Op() {
    override fun children() = listOf(value)
}
