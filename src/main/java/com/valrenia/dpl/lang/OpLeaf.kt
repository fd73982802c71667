/*
 * Base for childless nodes, so children always returns an empty list.
 */
package com.valrenia.dpl.lang

sealed class OpLeaf : Op() {
    override fun children(): List<Op> = listOf()
}
