package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplLexer
import org.antlr.v4.runtime.DefaultErrorStrategy
import org.antlr.v4.runtime.Parser
import org.antlr.v4.runtime.Token

@Suppress("KDocMissingDocumentation")
open class ErrorStrategy : DefaultErrorStrategy() {
    /**
     * Deleting a token is refused whenever a SEMI token is among the expected tokens.
     */
    override fun singleTokenDeletion(recognizer: Parser?): Token? {
        val expecting = getExpectedTokens(recognizer)
        if (expecting.contains(NplLexer.SEMI)) {
            // Returning null makes the default strategy try other recovery instead of deleting.
            return null
        }
        return super.singleTokenDeletion(recognizer)
    }
}
