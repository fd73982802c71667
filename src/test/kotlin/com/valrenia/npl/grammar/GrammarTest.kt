/*
 * Runs the generated ANTLR `NplLexer` and `NplParser` directly on strings, below the compiler's
 * own `Parser`. The tests pin token type numbers, parse a sample that uses most of the language's
 * constructs, and check that an assignment without `var` parses as a binding.
 */
package com.valrenia.npl.grammar

import org.antlr.v4.runtime.CharStreams
import org.antlr.v4.runtime.CommonTokenStream
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Test

class GrammarTest {
    /**
     * Builds a new lexer, token stream and parser for each text, so syntax error counts never
     * carry over between parses.
     */
    private fun parser(text: String) = NplParser(CommonTokenStream(NplLexer(CharStreams.fromString(text))))

    @Test
    fun `token types keep the numbers the compiler uses`() {
        // Token constants follow their order in the grammar, so adding or reordering tokens ahead
        // of these would change their values and fail this assertion.
        val used = listOf(
            NplLexer.AND, NplLexer.OR, NplLexer.NE, NplLexer.EQ, NplLexer.LE, NplLexer.GE, NplLexer.SEMI, NplLexer.LT,
            NplLexer.GT, NplLexer.PLUS, NplLexer.MINUS, NplLexer.DIV, NplLexer.MUL, NplLexer.NOT, NplLexer.PIPE,
            NplLexer.AMP, NplLexer.REM, NplLexer.ERROR_CHAR,
        )
        assertEquals(listOf(51, 52, 53, 54, 55, 56, 67, 69, 70, 72, 73, 74, 75, 77, 78, 79, 80, 88), used)
    }

    @Test
    fun `a package using every construct parses without syntax errors`() {
        // `root()` is the start rule; errors are only counted, not thrown, so the count must be
        // checked afterwards.
        val parser = parser(SAMPLE)
        val root = parser.root()
        assertEquals(0, parser.numberOfSyntaxErrors)
        assertEquals(listOf("demo"), root.packageStmt().qualifiedName().qualifiedIdentifier().map { it.text })
        // The ten are the declarations from `struct Payment` to `function make`; the package and
        // `use` lines are not counted among them.
        assertEquals(10, root.statement().size)
    }

    @Test
    fun `an assignment is a binding, not a declaration without var`() {
        val parser = parser("function f() returns Number { x = 1; var y = 2; return x; };")
        // A braced function body parses as a block expression, hence the cast.
        val body = parser.root().statement(0).functionDecl().expr() as NplParser.BlockExprContext
        assertEquals(0, parser.numberOfSyntaxErrors)
        // Index 0 is `x = 1` and index 1 is `var y = 2`, in source order.
        assertNotNull(body.block().updateStatement(0).variableBinding())
        assertNotNull(body.block().updateStatement(1).variableDecl())
    }

    private companion object {
        /**
         * A raw Kotlin string, so escapes such as `\n` in `mapOf("a\n", ...)` reach the NPL lexer
         * unprocessed.
         */
        const val SAMPLE = """
package demo;
use demo.common.Util;

/** A payment. */
@api
struct Payment { amount: Number, time: DateTime };
union Amount { Number, Text };
enum Color { Red, Green };
symbol EUR;
identifier Token;
notification Paid(amount: Number) returns Unit;
const START = 2024-01-01T00:00Z;
native function now() returns DateTime;

protocol[issuer, payee] Iou(var forAmount: Number, private var note: Text) {
    require(forAmount > 0, "positive");
    init { var x = 1; };
    initial state unpaid;
    final state paid;
    private var payments: List<Payment> = listOf<Payment>();
    function owed() returns Number -> forAmount - payments.size();

    @api("why")
    permission[issuer | payee] pay(amount: Number) after START before START returns Number | unpaid {
        guard(amount < 1000);
        var p: Payment = Payment(amount = amount, time = now());
        var q = p.copy(amount = -2) with (time = now());
        this.payments = payments.plus(p);
        notify Paid(amount) resume confirm;
        for (each in payments) { x = each.amount * 2 % 3; }
        if (owed() == 0 || !(amount <= 1)) { become paid; } else { return match (q) { is Payment -> 1; else -> 2; }; }
    };

    obligation[*anyone] confirm() before START { return; } otherwise become paid;
}

function make() returns Iou -> Iou['alice', payee = 'bob', observers = mapOf("a\n", 'c')](100, note = "n");
"""
    }
}
