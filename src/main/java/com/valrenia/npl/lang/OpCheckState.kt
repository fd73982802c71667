/*
 * Holds a list of state operands and returns that same list as its children.
 */
package com.valrenia.npl.lang

data class OpCheckState(val states: List<Op>) : Op() {
    override fun children() = states
}
