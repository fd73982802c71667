/*
 * Calls the function value in the plugin runtime with the test value as its only argument and
 * returns the call's result.
 */
package com.valrenia.npl.testing

import com.valrenia.npl.lang.FunctionValue
import com.valrenia.npl.lang.TestValue
import com.valrenia.npl.lang.Value
import com.valrenia.npl.lang.runtime.plugin.PluginRuntime

internal class TestExecutorRunTestsClosure2x1x1(
    private val rt: PluginRuntime,
    private val function: FunctionValue,
    private val test: TestValue,
) : () -> Value {
    override fun invoke(): Value = rt.runInvoke(function, listOf(test))
}
