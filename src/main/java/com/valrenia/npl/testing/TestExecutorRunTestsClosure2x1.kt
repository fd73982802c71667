/*
 * Runs one test function inside a storage transaction. It builds a plugin session and runtime over
 * that transaction, creates the function from its prototype, evaluates it in the function's own
 * frame, and reports start, success or failure to the listener.
 */
package com.valrenia.npl.testing

import com.valrenia.npl.lang.FunctionProto
import com.valrenia.npl.lang.TestValue
import com.valrenia.npl.lang.runtime.EvaluationException
import com.valrenia.npl.lang.runtime.SessionConfiguration
import com.valrenia.npl.lang.runtime.plugin.PluginKernel
import com.valrenia.npl.lang.runtime.plugin.PluginRuntime
import com.valrenia.npl.lang.runtime.plugin.PluginSession
import com.valrenia.npl.testing.coverage.CoverageAnalyzer
import com.valrenia.platform.storage.Transaction

internal class TestExecutorRunTestsClosure2x1(
    val kernel: PluginKernel,
    val analyzer: CoverageAnalyzer,
    val listener: TestValue.Listener,
    val symbol: String,
    val proto: FunctionProto,
    val test: TestValue
) : (Transaction) -> Unit {
    override fun invoke(tx: Transaction) {
        val session = PluginSession(tx, kernel, SessionConfiguration())
        val rt = PluginRuntime(session, actor = analyzer.executionActor())
        listener.testStarted(symbol)
        try {
            val function = rt.runCreateFunction(proto)
            rt.withFrame(function.frame, TestExecutorRunTestsClosure2x1x1(rt, function, test))
            listener.testSuccessful()
        } catch (ex: EvaluationException) {
            listener.testFailed(ex)
        }
    }
}
