/*
 * Sealed base for name-to-value lookup frames: load returns a nullable Value and its recurse flag
 * defaults to true.
 */
package com.valrenia.npl.lang.runtime

import com.valrenia.npl.lang.Value

sealed class Frame {
    abstract fun load(name: String, recurse: Boolean = true): Value?
    abstract fun view(): Map<String, Value>
    abstract fun local(): Map<String, Value>
}
