package com.valrenia.npl.lang

/**
 * Names a party in the message of an api action that has only external parties.
 */
internal object ActionDeclAnalyzerComputeTypeClosure2x3x2 : (PartyIdentifier) -> CharSequence {
    override fun invoke(partyIdentifier: PartyIdentifier): CharSequence = partyIdentifier.party.name
}
