/*
 * Returns the same stored PartyIdentifier on every call, serving a prebuilt party as a producer.
 */
package com.valrenia.dpl.lang

internal class PartyProvider(
    private val party: PartyIdentifier,
) : () -> PartyIdentifier {
    override fun invoke(): PartyIdentifier = party
}
