package com.valrenia.npl.lang

import java.util.Objects

object OpNone : OpLeaf() {
    override fun equals(other: Any?) = other is OpNone

    private val uniqueId = "OpNoneUniqueIdForHashing" // Replaces the identity hash code so that all OpNone instances hash alike

    override fun hashCode() = Objects.hash(uniqueId)
}
