/*
 * Maps the keys of the Test methods to natives that check assertions, move the runtime clock and
 * report to the test listener held by the receiver. An assertion that fails throws a runtime
 * error. An assertion that passes calls testStepSuccess with the optional trailing message, or
 * with the method name when there is none. assertFails and assertFailsWith run a function argument
 * through failureOf, which returns the error raised or throws when nothing failed; errorCode then
 * looks for a code in the cause chain. setTime and sleep change runtime.runtimeTime, the same
 * clock the lang/datetime now native reads.
 */
package com.valrenia.npl.lang.runtime.builtins

import com.valrenia.npl.lang.BooleanValue
import com.valrenia.npl.lang.ClosureValue
import com.valrenia.npl.lang.DateTimeValue
import com.valrenia.npl.lang.DurationValue
import com.valrenia.npl.lang.TestValue
import com.valrenia.npl.lang.TextValue
import com.valrenia.npl.lang.UnitValue
import com.valrenia.npl.lang.Value
import com.valrenia.npl.lang.runtime.AssertionFailedRuntimeErrorException
import com.valrenia.npl.lang.runtime.EvaluationException
import com.valrenia.npl.lang.runtime.NativeImpl
import com.valrenia.npl.lang.runtime.RuntimeDelegate
import com.valrenia.npl.lang.runtime.RuntimeErrorException
import com.valrenia.npl.lang.runtime.TestAssertFailExpectedRuntimeErrorException

/**
 * Natives of the package lang/test: the methods of the Test value a test function receives.
 */
internal object TestNatives {
    /**
     * Every key here has receiver "Test", for example "/Test::lang/test/assertEquals".
     */
    private fun test(name: String) = key("lang/test/$name", "Test")

    /**
     * The receiver must be a TestValue; any other value fails the cast.
     */
    private val Value?.listener get() = (this as TestValue).listener

    /**
     * The optional message argument at [index], if given.
     */
    private fun List<Value>.message(index: Int) = (getOrNull(index) as? TextValue)?.value

    /**
     * Passes when [check] holds on the arguments, reporting the step to the test listener; fails
     * with [describe] of the arguments otherwise. The message is the argument after [arity].
     */
    private fun assertion(
        name: String,
        arity: Int,
        describe: (List<Value>) -> String,
        check: (List<Value>) -> Boolean,
    ) = NativeImpl { _, self, arguments, _ ->
        val message = arguments.message(arity) ?: name
        // The message sits at index arity, so for assertEquals it is the third argument. A missing
        // or non-Text argument falls back to the name.
        if (!check(arguments)) {
            throw AssertionFailedRuntimeErrorException(describe(arguments), message)
        }
        // Success is reported only after the check passes, so a failing step never reaches the
        // listener.
        self.listener.testStepSuccess(message)
        UnitValue
    }

    /**
     * The runtime error code of a failure, looking through the causes an evaluation error wraps.
     */
    private fun errorCode(failure: Throwable?): Int? =
        generateSequence(failure) { it.cause }.filterIsInstance<RuntimeErrorException>().firstOrNull()?.code

    /**
     * Invokes the function argument, expecting it to fail, and returns the failure.
     */
    private fun failureOf(
        runtime: RuntimeDelegate,
        function: Value,
        message: String?,
    ): Throwable {
        // The function is called with no arguments.
        try {
            runtime.runInvoke(function, emptyList())
        } catch (e: RuntimeErrorException) {
            // Both error kinds are returned as values rather than thrown, and any other exception
            // propagates out of the test.
            return e
        } catch (e: EvaluationException) {
            return e
        }
        // Reached only when the invocation returned normally, meaning the expected failure did not
        // happen.
        throw TestAssertFailExpectedRuntimeErrorException(message)
    }

    val functions: Map<String, NativeImpl> =
        mapOf(
            test("assertEquals") to
                assertion("assertEquals", 2, { (e, a) -> "expected <$e> but was <$a>" }) { (e, a) -> e == a },
            test("assertNotEquals") to
                assertion("assertNotEquals", 2, { (e, _) -> "expected a value other than <$e>" }) { (e, a) -> e != a },
            test("assertTrue") to
                assertion("assertTrue", 1, { "expected <true> but was <false>" }) { (a) -> (a as BooleanValue).value },
            test("assertFalse") to
                assertion("assertFalse", 1, { "expected <false> but was <true>" }) { (a) -> !(a as BooleanValue).value },
            test("assertFails") to
                NativeImpl { runtime, self, arguments, _ ->
                    val message = arguments.message(1)
                    // The failure itself is discarded, so any RuntimeErrorException or
                    // EvaluationException passes.
                    failureOf(runtime, arguments[0], message)
                    self.listener.testStepSuccess(message ?: "assertFails")
                    UnitValue
                },
            test("assertFailsWith") to
                NativeImpl { runtime, self, arguments, _ ->
                    val message = arguments.message(2)
                    // The expected code is converted before the function runs, so a non-integer
                    // code throws without invoking it.
                    val expected = integer(arguments[1])
                    // actual is null when no RuntimeErrorException is in the cause chain, and null
                    // never equals an Int, so that case fails too.
                    val actual = errorCode(failureOf(runtime, arguments[0], message))
                    if (actual != expected) {
                        // Unlike the assertion helper, this failure reports the message given,
                        // which may be null, rather than the method name.
                        throw TestAssertFailExpectedRuntimeErrorException(message, expected, actual)
                    }
                    self.listener.testStepSuccess(message ?: "assertFailsWith")
                    UnitValue
                },
            test("setTime") to
                NativeImpl { runtime, _, arguments, _ ->
                    runtime.runtimeTime = (arguments.single() as DateTimeValue).value.toInstant()
                    UnitValue
                },
            test("sleep") to
                NativeImpl { runtime, _, arguments, _ ->
                    runtime.runtimeTime += (arguments.single() as DurationValue).value
                    UnitValue
                },
            test("comment") to
                NativeImpl { _, self, arguments, _ ->
                    self.listener.debug((arguments.single() as TextValue).value)
                    UnitValue
                },
            test("plan") to
                NativeImpl { _, self, arguments, _ ->
                    @Suppress("DEPRECATION")
                    self.listener.setPlan(integer(arguments.single()))
                    UnitValue
                },
            // Counts the notifications of the given kind emitted so far.
            test("expectNotifications") to
                NativeImpl { runtime, self, arguments, _ ->
                    val protoId = (arguments[0] as ClosureValue).protoRef.protoId
                    val expected = integer(arguments[1])
                    val actual = runtime.notifications.count { it.protoId == protoId }
                    val message = arguments.message(2) ?: "expectNotifications"
                    if (actual != expected) {
                        throw AssertionFailedRuntimeErrorException(
                            "expected <$expected> notifications '$protoId' but was <$actual>",
                            message,
                        )
                    }
                    self.listener.testStepSuccess(message)
                    UnitValue
                },
        )
}
