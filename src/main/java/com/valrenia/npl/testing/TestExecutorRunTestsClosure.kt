/*
 * Passes each message it receives to the test listener as an error.
 */
package com.valrenia.npl.testing

import com.valrenia.npl.lang.TestValue
import java.util.function.Consumer

internal class TestExecutorRunTestsClosure(
    private val listener: TestValue.Listener,
) : Consumer<String> {
    override fun accept(message: String) {
        listener.error(message)
    }
}
