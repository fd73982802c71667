package com.valrenia.dpl.lang

/**
 * Used to preserve compatibility with event streams which recorded the PartyValue and signature.
 */

@Deprecated(message = "retained for deserializing historical events")
data class PartySignature(
    val party: PartyValue,
    val signature: Boolean,
)
