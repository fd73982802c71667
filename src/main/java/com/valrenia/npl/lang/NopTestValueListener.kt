/*
 * Supplies a TestValue.Listener whose every callback, from compilation and test lifecycle events
 * to debug text, error text and the test plan count, does nothing, so it can be passed wherever a
 * listener is required but no reporting is wanted.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.lang.runtime.EvaluationException

/**
 * As an object, one shared instance serves all callers, and it keeps no state.
 */
object NopTestValueListener : TestValue.Listener {
    override fun compilationStarted() {
    }

    override fun compilationFinished() {
    }

    override fun compilationError(exception: CompileErrorException) {
    }

    override fun testingStarted() {
    }

    override fun testingFinished() {
    }

    override fun testSuiteStarted(name: String) {
    }

    override fun testSuiteFinished() {
    }

    override fun testStarted(name: String) {
    }

    override fun testStepSuccess(message: String) {
    }

    override fun testSuccessful() {
    }

    override fun testFailed(exception: EvaluationException) {
    }

    override fun debug(text: String) {
    }

    override fun error(text: String) {
    }

    override fun setPlan(testCount: Int) {
    }
}
