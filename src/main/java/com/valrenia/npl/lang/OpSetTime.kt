/*
 * Node wrapping one time expression, which is its only child.
 */
package com.valrenia.npl.lang

data class OpSetTime(val time: Op) : Op() {
    override fun children() = listOf(time)
}
