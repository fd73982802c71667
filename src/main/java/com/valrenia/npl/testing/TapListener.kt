/*
 * Builds a TAP 13 report in memory and writes it once, when testing finishes. Each successful step
 * and each failed test becomes one numbered result, and debug and error text become comments.
 * Compilation errors, or a finished suite before any test has started, add bail-outs. The plan
 * comes from setPlan if it was called; otherwise it comes from the number of results collected.
 */
package com.valrenia.npl.testing

import com.valrenia.npl.lang.CompileErrorException
import com.valrenia.npl.lang.TestValue
import com.valrenia.npl.lang.runtime.EvaluationException
import java.io.Writer
import org.tap4j.model.BailOut
import org.tap4j.model.Comment
import org.tap4j.model.Plan
import org.tap4j.model.TestResult
import org.tap4j.model.TestSet
import org.tap4j.producer.TapProducerFactory
import org.tap4j.util.StatusValues

class TapListener(private val writer: Writer) : TestValue.Listener {
    companion object {
        private val bailoutNoTests = BailOut("test files must contain and run at least one test")
    }

    private val producer = TapProducerFactory.makeTap13Producer()
    private val testSet = TestSet()
    private var testCount = 0
    /**
     * One numbering shared by OK and NOT OK results across all suites, starting at 1.
     */
    private var step = 0

    override fun compilationStarted() {
    }

    override fun compilationFinished() {
    }

    override fun compilationError(exception: CompileErrorException) {
        testSet.addBailOut(BailOut(exception.description))
    }

    override fun testingStarted() {
    }

    override fun testingFinished() {
        // Without a declared plan, the result count becomes the plan, so 3 results give 1..3.
        if (testSet.plan == null) {
            testSet.plan = Plan(testSet.numberOfTestResults)
        }
        // Nothing is written before this point, so a run that never reaches testingFinished
        // produces no output.
        producer.dump(testSet, writer)
        writer.flush()
    }

    override fun testSuiteStarted(name: String) {
    }

    override fun testSuiteFinished() {
        // testCount is never reset, so this only fires while no test has started in any suite so
        // far.
        if (testCount == 0) {
            testSet.addBailOut(bailoutNoTests)
        }
    }

    override fun testStarted(name: String) {
        testCount += 1
    }

    override fun testStepSuccess(message: String) {
        step += 1
        val testResult = TestResult(StatusValues.OK, step)
        testResult.description = message
        testSet.addTestResult(testResult)
    }

    override fun testSuccessful() {
    }

    override fun testFailed(exception: EvaluationException) {
        step += 1
        val testResult = TestResult(StatusValues.NOT_OK, step)
        testResult.description = exception.error
        testSet.addTestResult(testResult)
    }

    override fun debug(text: String) {
        log(text)
    }

    override fun error(text: String) {
        log(text)
    }

    private fun log(text: String) {
        testSet.addComment(Comment(text))
    }

    override fun setPlan(testCount: Int) {
        testSet.plan = Plan(testCount)
    }
}
