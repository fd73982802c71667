/*
 * Streams test progress as TeamCity service messages and flushes after each event. A stack holds
 * the current suite name, with the running test's name pushed on top. A suite's testSuiteStarted
 * message waits until its first test starts, so suites without tests print nothing. Each printed
 * suite's count of successful steps plus failed tests is checked against the plan from setPlan and
 * added to a total. testingFinished throws when that total is zero, unless compilation failed.
 */
package com.valrenia.npl.testing

import com.valrenia.npl.lang.CompileErrorException
import com.valrenia.npl.lang.Location
import com.valrenia.npl.lang.TestValue
import com.valrenia.npl.lang.runtime.EvaluationException
import java.io.Writer
import java.util.Stack

open class TeamCityListener(private val writer: Writer) : TestValue.Listener {
    /**
     * nanoTime taken at the latest testStarted; testDuration measures from it.
     */
    private var testStarted: Long = 0
    private var compilationFailed = false
    private var plan = 0
    private var testCount = 0
    private var totalTestCount = 0
    /**
     * The suite name sits at the bottom, and the current test name sits on top while a test runs;
     * the test name is popped when the test ends.
     */
    private val names = Stack<String>()
    /**
     * Guards testSuccessful and testFailed, so a second end event for the same test cannot pop the
     * suite name off the stack.
     */
    private var inTest = false
    private var testSuitePrinted = false

    override fun compilationStarted() {
        writer.write("##teamcity[compilationStarted compiler='NPL']\n")
        writer.flush()
    }

    override fun compilationError(exception: CompileErrorException) {
        compilationFailed = true
        writer.write("##teamcity[message text='${escape(exception.description)}' status='ERROR']\n")
        writer.flush()
    }

    override fun compilationFinished() {
        writer.write("##teamcity[compilationFinished compiler='NPL']\n")
        writer.flush()
    }

    override fun testingStarted() {
        writer.write("##teamcity[enteredTheMatrix]\n")
        writer.flush()
    }

    override fun testingFinished() {
        // A compilation error excuses the missing tests; otherwise a total of zero across printed
        // suites ends the run with an exception.
        if (!compilationFailed && totalTestCount <= 0) {
            throw IllegalStateException("No tests found.")
        }
        writer.write("##teamcity[testingFinished]\n")
        writer.flush()
    }

    override fun testSuiteStarted(name: String) {
        testCount = 0
        plan = 0
        names.push(name)
    }

    override fun testSuiteFinished() {
        if (testSuitePrinted) {
            // A plan of 0 means none was set. For example, plan 3 with 2 counted steps prints
            // "Expected 3 tests, got 2".
            if (plan != 0 && plan != testCount) {
                writer.write("##teamcity[message text='Expected $plan tests, got $testCount' status='ERROR']\n")
            }

            totalTestCount += testCount
            val name = names.pop()
            writer.write("##teamcity[testSuiteFinished name='${escape(name)}']\n")
            writer.flush()
            testSuitePrinted = false
        } else {
            // The suite was never printed, so only its name is discarded and its count is not
            // added to the total.
            names.pop()
        }
    }

    override fun testStarted(name: String) {
        testStarted = System.nanoTime()
        if (!testSuitePrinted) {
            val suite = names.peek()
            writer.write("##teamcity[testSuiteStarted name='${escape(suite)}']\n")
            testSuitePrinted = true
        }
        val location = "npl://${names.peek()}#$name"
        names.push(name)
        writer.write("##teamcity[testStarted name='${escape(names.peek())}' locationHint='${escape(location)}']\n")
        writer.flush()
        inTest = true
    }

    override fun testStepSuccess(message: String) {
        // Counts steps, so plans and totals compare against successful steps plus failed tests.
        testCount++
        writer.write("OK: $message\n")
        writer.flush()
    }

    override fun testSuccessful() {
        if (inTest) {
            val testName = names.pop()
            writer.write("##teamcity[testFinished name='${escape(testName)}' duration='${testDuration()}']\n")
            writer.flush()
            inTest = false
        }
    }

    override fun testFailed(ex: EvaluationException) {
        if (inTest) {
            val testName = names.pop()
            // After the test name is popped, the top is the suite again, which gives the same
            // location as in testStarted.
            val location = "npl://${names.peek()}#$testName"
            val details = listOf(location).plus(getLocations(ex).map {
                "    at $it"
            }).joinToString("\n")

            writer.write(
                "##teamcity[testFailed message='Failed: ${escape(ex.error)}' details='${escape(details)}' name='${escape(
                    testName
                )}']\n"
            )
            testCount++
            writer.write(
                "##teamcity[testFinished name='${escape(
                    testName
                )}' duration='${testDuration()}']\n"
            )
            writer.flush()
            inTest = false
        }
    }

    override fun debug(text: String) {
        log(text)
    }

    override fun error(text: String) {
        log(text)
    }

    private fun log(text: String) {
        writer.write("$text\n")
        writer.flush()
    }

    override fun setPlan(testCount: Int) {
        plan = testCount
    }

    // Elapsed time since the test started, rounded to milliseconds
    @Suppress("MagicNumber")
    protected open fun testDuration(): Long {
        // Adding 500_000 ns rounds to the nearest millisecond: 1_499_999 ns gives 1 and 1_500_000
        // ns gives 2.
        return ((System.nanoTime() - testStarted + 500_000) / 1_000_000)
    }

    /**
     * TeamCity escapes special characters with a pipe. The pipe itself must be replaced first, or
     * the pipes added for the other characters would be doubled.
     */
    private fun escape(s: String) =
        s.replace("|", "||")
            .replace("'", "|'")
            .replace("\n", "|n")
            .replace("\r", "|r")
            .replace("[", "|[")
            .replace("]", "|]")

    private fun getLocations(ex: EvaluationException): List<Location> {
        // Takes each stack entry's location and drops the first and last entries; the failure
        // details list the test location followed by these frames.
        return ex.stackTrace.map({ it.location }).drop(1).dropLast(1)
    }
}
