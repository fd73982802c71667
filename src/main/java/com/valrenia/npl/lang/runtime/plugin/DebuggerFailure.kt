/*
 * Final event that carries a failure description and its detail text.
 */
package com.valrenia.npl.lang.runtime.plugin

data class DebuggerFailure(
    val description: String,
    val detail: String,
) : DebuggerFinished()
