/*
 * Singleton leaf operation, where equality accepts any OpNone and a storage copy returns the same
 * object.
 */
package com.valrenia.dpl.lang

public object OpNone : OpLeaf() {
    override fun equals(other: Any?): Boolean = other is OpNone

    override fun storageCopy(): OpNone = this
}
