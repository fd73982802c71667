/*
 * The message is the list of lines joined with the platform line separator. The secondary
 * constructor derives those lines from the error and the stack of element locations, and the cause
 * defaults to null. The error, location, stack and lines all stay available as fields.
 */
package com.valrenia.npl.lang.runtime

import com.valrenia.npl.lang.ElementLocation
import com.valrenia.npl.lang.Location

class EvaluationException(
    val error: String,
    val location: Location,
    val stackTrace: List<ElementLocation>,
    cause: Throwable?,
    val lines: List<String>
) : RuntimeException(
    lines.joinToString(System.lineSeparator()),
    cause
) {

    constructor(
        error: String,
        location: Location,
        stackTrace: List<ElementLocation>,
        cause: Throwable? = null
    ) : this(error, location, stackTrace, cause, lines(error, stackTrace))

    companion object {
        // The first line quotes the error, then each stack entry adds an "at <entry>" line. Two
        // entries give three lines, and an empty stack gives only the first.
        private fun lines(error: String, stackTrace: List<ElementLocation>): List<String> =
            listOf("Error caused by '$error'") + stackTrace.map { "at $it" }
    }
}
