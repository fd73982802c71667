package com.valrenia.dpl.lang

import org.antlr.v4.runtime.DefaultErrorStrategy
import org.antlr.v4.runtime.Parser
import org.antlr.v4.runtime.Token

// Custom error recovery strategy for our parser.
open class ErrorStrategy : DefaultErrorStrategy() {
    override fun singleTokenDeletion(recognizer: Parser?): Token? {
        val expecting = getExpectedTokens(recognizer)

        // No single-token deletion while token type 58 is expected
        if (expecting.contains(58)) {
            return null
        }

        return super.singleTokenDeletion(recognizer)
    }
}
