/*
 * Tests `Parser.parse`, which turns a `Source` into either a `ParseSuccess`, holding AST
 * statements and warnings, or a `ParseFailure`, holding syntax errors with lines and snippets. The
 * errors come from the lexer, from the grammar, and from checks the AST visitor makes itself, such
 * as counting init blocks or ordering `require` statements. The node checks follow the source down
 * to the individual statements of an action body.
 */
package com.valrenia.npl.lang

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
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
        // Here the package statement is itself one of the three statements, with the struct and
        // the protocol.
        val statements = (result as ParseSuccess).statements
        assertEquals(3, statements.size)
        assertTrue(statements[0] is PackageStmt)
    }

    @Test
    fun `a character the lexer cannot match fails the parse`() {
        val result = Parser.parse(Source.create("package demo;\nconst X = 1 # 2;"))
        val errors = (result as ParseFailure).syntaxErrors
        // The stray `#` yields exactly one error; it does not set off further syntax errors.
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

    @Test
    fun `every kind of declaration becomes its AST node`() {
        val result = Parser.parse(
            Source.create(
                """
                package demo;
                union Amount { Number, Text };
                enum Color { Red, Green };
                symbol EUR;
                identifier Token;
                notification Paid(amount: Number) returns Unit;
                function twice(n: Number) returns Number -> n * 2;
                protocol[issuer, payee] Iou(var forAmount: Number) {
                    init { var x = 1; };
                    initial state unpaid;
                    final state paid;
                    permission[issuer | payee] pay(amount: Number) | unpaid {
                        guard(amount > 0);
                        var f = function(n: Number) returns Number -> n;
                        var c = match (amount) { is Number -> 1; else -> 2; };
                        notify Paid(f(amount)) resume confirm;
                        this.iou.pay[issuer = 'alice'](2);
                        become paid;
                    };
                }
                """.trimIndent(),
            ),
        )
        val success = result as ParseSuccess
        assertEquals(
            listOf("PackageStmt", "UnionDecl", "EnumDecl", "SymbolDecl", "IdentifierDecl", "NotificationDecl", "FunctionDecl", "ProtocolDecl"),
            success.statements.map { it.javaClass.simpleName },
        )
        val protocol = success.statements.last() as ProtocolDecl
        assertEquals(listOf("issuer", "payee"), protocol.parties.map { it.name })
        assertEquals(listOf(StateModifier.INITIAL, StateModifier.FINAL), protocol.states.map { it.modifier })
        val action = protocol.actions.single()
        // The parties are joined by `|`, so one of them is enough and the action is not unanimous.
        assertFalse(action.isUnanimous)
        // A `guard` is kept as a requirement whose message is the text of its condition.
        assertEquals("amount > 0", action.requirements.single().message)
        // Exactly one warning is expected, and it must be a deprecation.
        assertTrue(success.warnings.single() is DeprecationWarningException)
        // Only `body[0]` comes before the lambda, so the indices run: `var f`, `var c`, `notify`,
        // then the selected action call at 4.
        val body = (action.updates as BlockExpr).updates
        assertTrue(((body[1] as VariableDecl).expr) is LambdaExpr)
        assertEquals(2, ((body[2] as VariableDecl).expr as MatchExpr).cases.size)
        val select = (body[4] as ExprStmt).expr as SelectExpr
        // The party list holds pairs whose first element is the party name given in brackets.
        assertEquals("pay" to "issuer", select.action to select.optionallyNamedParties.single().first)
        // n * 2 is a call of the operator method times on n
        val times = (success.statements[6] as FunctionDecl).body as InvokeExpr
        assertEquals("multiplyBy", (times.callee as MemberExpr).field.name)
    }

    /**
     * `single` also asserts that exactly one syntax error was produced.
     */
    private fun failure(text: String) = (Parser.parse(Source.create(text)) as ParseFailure).syntaxErrors.single()

    @Test
    fun `a file without package statement fails`() {
        assertTrue(failure("struct S { a: Number };").messageText.endsWith(Error.missingPackageStatement()))
    }

    @Test
    fun `the visitor's own syntax errors come back with their location`() {
        val protocol = "package demo;\nprotocol[p] P() {\n"
        val twoInits = failure(protocol + "init { };\ninit { };\n}")
        assertEquals("At most 1 init block allowed, found 2", twoInits.messageText.substringAfter("Syntax error: "))
        assertEquals(2, twoInits.line)
        // An `observers` argument is rejected in a protocol's party list at declaration.
        assertTrue(failure("package demo;\nprotocol[p, observers = 'x'] P() {}") is UnexpectedObserversArgumentErrorException)
        val requireInInit = failure(protocol + "init { require(true, \"t\"); };\n}")
        assertTrue(requireInInit.messageText.endsWith(Error.disallowedProtocolInitBlockRequirements()))
    }

    @Test
    fun `a require after another statement fails`() {
        val error = failure("package demo;\nfunction f() returns Unit {\n var x = 1;\n require(x > 0, \"m\");\n};")
        assertTrue(error.messageText.endsWith(Error.disallowedOutOfOrderRequirements()))
        assertEquals(2, error.line)
    }

    @Test
    fun `an external party in an action for any one of its parties fails`() {
        val error = failure("package demo;\nprotocol[p] P() {\n permission[*x | p] a() { };\n}")
        assertTrue(error.messageText.endsWith(Error.mixingExternalPartiesParties()))
        assertEquals(3, error.line)
    }
}
