/*
 * Finishing debugger event that carries the value produced by the run.
 */
package com.valrenia.npl.lang.runtime.plugin

import com.valrenia.npl.lang.Value

data class DebuggerSuccess(
    val result: Value,
) : DebuggerFinished()
