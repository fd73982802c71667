/*
 * Runs NPL test code through the test executor and through the loader, and checks what a listener
 * collected instead of any printed output. The Recorder listener depends on call order:
 * testStarted stores the current name, and the later testSuccessful or testFailed files the result
 * under that name. Results are therefore attributed correctly only while one test at a time runs
 * from start to finish. The second test skips execution and inspects the compile failure that the
 * loader returns.
 */
package com.valrenia.npl.lang.runtime.builtins

import com.valrenia.npl.lang.AnnotationOnlyAllowedOnErrorException
import com.valrenia.npl.lang.CompileErrorException
import com.valrenia.npl.lang.CompileFailure
import com.valrenia.npl.lang.CompilerConfiguration
import com.valrenia.npl.lang.Loader
import com.valrenia.npl.lang.Source
import com.valrenia.npl.lang.TestValue
import com.valrenia.npl.lang.runtime.EvaluationException
import com.valrenia.npl.testing.TestExecutor
import com.valrenia.npl.testing.coverage.NoCoverageAnalyzer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class StandardLibraryTest {
    /** Records which tests passed and which failed, with the failure. */
    private class Recorder : TestValue.Listener {
        val passed = mutableListOf<String>()
        val failed = mutableMapOf<String, EvaluationException>()
        val errors = mutableListOf<CompileErrorException>()
        /**
         * Name of the test in progress. It starts empty, so a success or failure reported before
         * any testStarted would be filed under the empty name.
         */
        private var current = ""

        override fun compilationStarted() {}
        override fun compilationFinished() {}
        override fun compilationError(exception: CompileErrorException) { errors += exception }
        override fun testingStarted() {}
        override fun testingFinished() {}
        override fun testSuiteStarted(name: String) {}
        override fun testSuiteFinished() {}
        override fun testStarted(name: String) { current = name }
        override fun testStepSuccess(message: String) {}
        override fun testSuccessful() { passed += current }
        /**
         * The map holds one exception per name, so a second failure under the same name replaces
         * the first.
         */
        override fun testFailed(exception: EvaluationException) { failed[current] = exception }
        override fun debug(text: String) {}
        override fun error(text: String) {}
        @Deprecated("No substitute")
        override fun setPlan(testCount: Int) {}
    }

    @Test
    fun `NPL tests using the standard library pass, and a failing assertEquals fails with both values`() {
        val source = Source.fromClasspath(javaClass.getResource("/builtins/stdlib_test.npl"))
        val recorder = Recorder()

        TestExecutor.run(recorder, listOf(source), CompilerConfiguration(null, false), NoCoverageAnalyzer)

        // Compile errors are checked first, so a broken stdlib_test.npl shows up as errors and not
        // as a puzzling set of missing test names.
        assertEquals(emptyList<CompileErrorException>(), recorder.errors)
        // Comparing as a set ignores run order and repeats. The test named failing must not appear
        // here, because it is expected in failed instead.
        assertEquals(setOf("arithmetic", "optionals", "collections", "matching", "protocols"), recorder.passed.toSet())
        // getValue throws if no failure was recorded under the name failing, and that throw also
        // fails this test.
        val failure = recorder.failed.getValue("failing").error
        // The failure text is passed as the assertion message, so a mismatch prints what the error
        // actually said.
        assertTrue(failure.contains("expected <4> but was <3>"), failure)
    }

    @Test
    fun `the test annotation is rejected on a protocol function`() {
        val source =
            Source.create(
                """
                package demo;
                protocol[p] P() {
                    initial state s;
                    @test
                    function f() returns Number -> 1;
                }
                """.trimIndent(),
            )

        // The cast throws if loading succeeds, which fails the test as surely as a wrong error
        // would.
        val errors = (Loader(CompilerConfiguration(null, false)).loadPackages(listOf(source)) as CompileFailure).errors

        // single() requires exactly one error; none or several make it throw before the type
        // check.
        assertTrue(errors.single() is AnnotationOnlyAllowedOnErrorException, errors.toString())
    }
}
