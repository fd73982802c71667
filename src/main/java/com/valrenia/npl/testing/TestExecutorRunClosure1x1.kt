/*
 * Builds the message that a location has no planned tests.
 */
package com.valrenia.npl.testing

import java.net.URL

internal class TestExecutorRunClosure1x1(
    private val location: URL,
) : () -> Any? {
    override fun invoke(): Any? = "No tests planned in $location"
}
