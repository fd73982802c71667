/*
 * Sealed kernel event subtype whose events also carry a protocol id.
 */
package com.valrenia.dpl.lang

sealed class HasProtocolId : KernelEvent() {
    abstract val protocolId: String
}
