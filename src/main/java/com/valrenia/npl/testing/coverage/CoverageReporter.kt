/*
 * Writes out a finished Coverage in an implementation-chosen form.
 */
package com.valrenia.npl.testing.coverage

interface CoverageReporter {
    fun write(coverage: Coverage)
}
