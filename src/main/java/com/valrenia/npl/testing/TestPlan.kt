/*
 * Maps each source file URL to which of its test functions to run.
 */
package com.valrenia.npl.testing

import java.net.URL

data class TestPlan(
    val filePlans: Map<URL, FilePlan>
) {

    data class FilePlan(
        val functions: Set<String> = emptySet(),
        val allFunctions: Boolean = true
    )
}
