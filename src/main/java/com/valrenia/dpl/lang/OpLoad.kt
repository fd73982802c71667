/*
 * Leaf naming a key by string; storageCopy returns this same instance.
 */
package com.valrenia.dpl.lang

data class OpLoad(val key: String) : OpLeaf() {
    override fun storageCopy(): OpLoad = this
}
