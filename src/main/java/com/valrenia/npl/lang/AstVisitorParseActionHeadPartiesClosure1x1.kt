package com.valrenia.npl.lang

/**
 * Hands the already classified party to visitor.source, which attaches the party's source.
 */
internal class AstVisitorParseActionHeadPartiesClosure1x1(private val party: PartyIdentifier) : () -> PartyIdentifier {
    override fun invoke(): PartyIdentifier = party
}
