package com.valrenia.npl.lang

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ParserTest {
    @Test
    fun `a well-formed package parses into its statements`() {
        val result = Parser.parse(
            Source.create(
                """
                package demo;
                struct Payment { amount: Number };
                protocol[issuer, payee] Iou(var forAmount: Number) {
                    initial state unpaid;
                    final state paid;
                    permission[issuer] pay(amount: Number) | unpaid {
                        require(amount > 0, "positive");
                        become paid;
                    };
                }
                """.trimIndent(),
            ),
        )
        val statements = (result as ParseSuccess).statements
        assertEquals(3, statements.size)
        assertTrue(statements[0] is PackageStmt)
    }

    @Test
    fun `a character the lexer cannot match fails the parse`() {
        val result = Parser.parse(Source.create("package demo;\nconst X = 1 # 2;"))
        val errors = (result as ParseFailure).syntaxErrors
        assertEquals(1, errors.size)
        assertTrue(errors[0].messageText.endsWith("unexpected character '#'"))
    }

    @Test
    fun `a syntax error is reported at its source location`() {
        val result = Parser.parse(Source.create("package demo;\nstruct { amount: Number };"))
        val error = (result as ParseFailure).syntaxErrors.first()
        assertEquals(2, error.line)
        assertEquals("{", error.sourceInfo.snippet)
    }
}
