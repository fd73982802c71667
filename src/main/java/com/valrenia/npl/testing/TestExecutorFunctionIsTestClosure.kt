/*
 * Builds the message for a function treated as a test by name.
 */
package com.valrenia.npl.testing

internal class TestExecutorFunctionIsTestClosure(
    private val name: String,
) : () -> Any? {
    override fun invoke(): Any? = "Function '$name' runs as a test because of its name; annotate it with @test"
}
