/*
 * Collects test outcomes without writing any output. Successes are counted per reported step, and
 * failures per failed test with the underlying cause kept; compilation errors are kept the same
 * way. Callers read the counters and exception lists afterwards through the public getters, which
 * only the listener itself can change.
 */
package com.valrenia.npl.testing

import com.valrenia.npl.lang.CompileErrorException
import com.valrenia.npl.lang.TestValue
import com.valrenia.npl.lang.runtime.EvaluationException

/**
 * Test listener that is used during migration.
 */
class NplMigrationTestListener : TestValue.Listener {
    private var compilationFailed: Boolean = false
    private var testCount = 0
    private var testsStarted = 0
    var successfulTests = 0
        private set
    var failedTests = 0
        private set
    var totalTestCount = 0
        private set
    var testExceptions: List<Throwable> = emptyList()
        private set
    var compilationExceptions: List<Throwable> = emptyList()
        private set

    override fun compilationStarted() {
    }

    override fun compilationFinished() {
    }

    override fun compilationError(exception: CompileErrorException) {
        compilationFailed = true
        // Keeps the wrapped cause when there is one, so callers see the underlying error rather
        // than the wrapper; each error builds a new, longer list.
        compilationExceptions += exception.cause ?: exception
    }

    override fun testingStarted() {
    }

    override fun testingFinished() {
    }

    override fun testSuiteStarted(name: String) {
    }

    override fun testSuiteFinished() {
        totalTestCount += testCount
        testCount = 0
    }

    override fun testStarted(name: String) {
        testCount += 1
        testsStarted += 1
    }

    override fun testStepSuccess(message: String) {
        // Counts steps rather than tests, so a test that reports three successful steps adds 3.
        successfulTests += 1
    }

    override fun testSuccessful() {
    }

    override fun testFailed(exception: EvaluationException) {
        failedTests += 1
        testExceptions += exception.cause ?: exception
    }

    override fun debug(text: String) {
    }

    override fun error(text: String) {
    }

    override fun setPlan(testCount: Int) {
    }
}
