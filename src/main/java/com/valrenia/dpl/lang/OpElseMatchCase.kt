/*
 * Fallback match case holding only a body, which storageCopy copies recursively.
 */
package com.valrenia.dpl.lang

data class OpElseMatchCase(override val body: Op) : OpMatchCase() {
    override fun storageCopy(): OpElseMatchCase = OpElseMatchCase(body.storageCopy())
}
