/*
 * Singleton result member of FailType, and storageCopy hands back this one shared instance.
 */
package com.valrenia.dpl.lang

object FailValue : ResultMemberValue() {
    override val type = FailType

    override fun storageCopy() = this
}
