/*
 * Compiles NPL text with `Loader` under the tag `v1`, with tag enforcement off, and inspects
 * either the `CompileSuccess` or the errors of a `CompileFailure`. The tests cover prototype
 * naming, the debugger's op locations, error codes with their lines, redefinitions, incremental
 * compiles over an earlier root package, and the `PUBLIC_FIELDS` flag.
 */
package com.valrenia.npl.lang

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class CompilerTest {
    /**
     * Uses a new `Loader` for each call, so compiles share no state unless a test passes it in
     * explicitly.
     */
    private fun compile(text: String, flags: Set<CompilerFlag> = emptySet()): CompileResult =
        Loader(CompilerConfiguration("v1", enforceTag = false, flags = flags)).loadPackages(listOf(Source.create(text)))

    /**
     * Fails with the message "compiled" if the text compiles; otherwise returns only the first
     * error.
     */
    private fun failure(text: String): CompileErrorException {
        val result = compile(text)
        assertInstanceOf(CompileFailure::class.java, result, (result as? CompileSuccess)?.let { "compiled" })
        return (result as CompileFailure).errors.first()
    }

    @Test
    fun `a package compiles to tagged prototypes and an op chunk`() {
        val result = compile(
            """
            package demo;

            struct Payment { amount: Number };

            enum Color { Red, Green };

            function double(n: Number) returns Number -> n * 2;

            function Number.half() returns Number -> this / 2;

            protocol[issuer, payee] Iou(var forAmount: Number) {
                initial state unpaid;
                final state paid;

                permission[issuer] pay(amount: Number) | unpaid {
                    guard(amount > 0 && amount <= forAmount);
                    forAmount = forAmount - double(amount).half();
                    become paid;
                };
            }

            @test
            function payTest(test: Test) -> {
                test.assertEquals(4, double(2));
            };

            double(1);
            """.trimIndent(),
        )
        // On failure, the assertion message lists the error descriptions.
        val success = assertInstanceOf(CompileSuccess::class.java, result, (result as? CompileFailure)?.errors?.map { it.description }?.toString())
        val names = success.prototypes.fromSources.map { it.toRef().name }
        // Reference names carry the tag as `/v1?`; an action is nested under its protocol, and the
        // extension `Number.half` is prefixed with its receiver as `/Number::`.
        assertTrue(
            names.containsAll(
                listOf(
                    "/v1?/demo/Payment", "/v1?/demo/Color", "/v1?/demo/double", "/Number::v1?/demo/half",
                    "/v1?/demo/Iou", "/v1?/demo/Iou/pay", "/v1?/demo/payTest",
                ),
            ),
            names.toString(),
        )
        // `single` fails unless exactly one function prototype name ends with `payTest`.
        val test = success.prototypes.fromSources.filterIsInstance<FunctionProto>().single { it.toRef().name.endsWith("payTest") }
        assertEquals(listOf("test"), (test.actualType as FunctionType).annotations.map { it.annotation })
        assertTrue(success.prototypes.stdlib.isNotEmpty())
        // Declarations leave an OpNone; the top-level call is the package's one op, at its line.
        val ops = success.debugger.instructions.body.map { it as OpInfo }
            .filter { it.location.file.startsWith("/v1?/demo/") && it.op !is OpNone }
        assertEquals(listOf(27), ops.map { it.location.line })
    }

    @Test
    fun `a value of the wrong type is a type error at its source line`() {
        val error = failure("package demo;\n\nfunction f() returns Number {\n    var x: Number = true;\n    return x;\n};\n")
        assertEquals("0017", error.code)
        assertEquals(4, error.line)
    }

    @Test
    fun `an unknown name is reported`() {
        val error = failure("package demo;\n\nfunction f() returns Number -> missing + 1;\n")
        assertInstanceOf(UnknownErrorException::class.java, error)
        assertEquals(3, error.line)
    }

    @Test
    fun `a name declared twice in a package, or a builtin type declared again, is a redefinition`() {
        // The second `struct A` is the redefinition; `struct Text` clashes with the builtin
        // instead.
        val error = failure("package demo;\n\nstruct A { n: Number };\nstruct A { t: Text };\n")
        assertEquals("0020", error.code)
        assertTrue(failure("package demo;\n\nstruct Text { n: Number };\n").message!!.endsWith("already defined at '<builtin>'"))
    }

    @Test
    fun `without FEATURE_NON_STANDARD_NPL_TYPES a non-standard intrinsic type may be declared again`() {
        // The flag set is empty here, so `Blob` compiles as a user struct.
        assertInstanceOf(CompileSuccess::class.java, compile("package demo;\n\nstruct Blob { n: Number };\n"))
    }

    @Test
    fun `an action invoked through this reports the errors of its body once`() {
        // `b` has two `become` statements and is also reached from `a` through `this.b[p]()`; the
        // list must hold exactly one 0048, not one per path.
        val result = compile(
            "package d;\n\nprotocol[p] Flow() {\n    initial state s1;\n    state s2;\n    final state s3;\n" +
                "    permission[p] a() | s1 { this.b[p](); };\n    permission[p] b() | s1 { become s2; become s3; };\n};\n",
        )
        assertEquals(listOf("0048"), (result as CompileFailure).errors.map { it.code })
    }

    @Test
    fun `a time constraint that is not a DateTime is compile error 44 at its line`() {
        val error = failure("package demo;\n\nprotocol[p] P() {\n    initial state s;\n    permission[p] f() before 5 | s {};\n}\n")
        assertEquals("0044", error.code)
        assertEquals(5, error.line)
    }

    @Test
    fun `an incremental compile sees the locals and the packages of an earlier one`() {
        val earlier = compile("package demo;\n\nfunction f() returns Number -> 1;\n") as CompileSuccess
        val locals = listOf(Entry("n", "", TypeRef.numberValue))
        val loader = Loader(CompilerConfiguration("v1", enforceTag = false))
        // Every incremental compile reuses one loader, with the local `n` typed Number and the
        // earlier compile's root package as globals, so `f` resolves.
        fun incremental(text: String) =
            loader.incrementallyLoadPackages(listOf(Source.create(text)), EntryContainer(locals, globals = earlier.debugger.rootPackage))

        assertInstanceOf(CompileSuccess::class.java, incremental("package demo;\nn + f();\n"))
        // `g` exists in neither the locals nor the earlier package, so the single error is an
        // unknown name.
        assertInstanceOf(UnknownErrorException::class.java, (incremental("package demo;\nn + g();\n") as CompileFailure).errors.single())
    }

    @Test
    fun `PUBLIC_FIELDS lets a private protocol field be read from outside`() {
        val text =
            """
            package demo;

            protocol[p] Box(private var secret: Number) {
                initial state open;
            }

            function peek(box: Box) returns Number -> box.secret;
            """.trimIndent()
        // With the default empty flags, reading `box.secret` is a private member access error.
        assertInstanceOf(PrivateMemberAccessErrorException::class.java, failure(text))
        assertInstanceOf(CompileSuccess::class.java, compile(text, setOf(CompilerFlag.PUBLIC_FIELDS)))
    }
}
