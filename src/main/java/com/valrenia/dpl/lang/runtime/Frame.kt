/*
 * Sealed base for runtime frames, which load values by name and expose their slots as maps.
 */
package com.valrenia.dpl.lang.runtime

import com.valrenia.dpl.lang.Value

sealed class Frame {
    abstract fun load(name: String, recurse: Boolean = true): Value?

    abstract fun view(): Map<String, Value>

    abstract fun local(): Map<String, Value>
}
