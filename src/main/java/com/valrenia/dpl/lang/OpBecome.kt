/*
 * A leaf op naming a state; its storage copy is the instance itself.
 */
package com.valrenia.dpl.lang

data class OpBecome(val state: String) : OpLeaf() {
    override fun storageCopy() = this
}
