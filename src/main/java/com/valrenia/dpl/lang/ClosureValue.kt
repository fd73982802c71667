/*
 * Closure value over a frame; its ProtoRef also serves as its type.
 */
package com.valrenia.dpl.lang

import com.valrenia.dpl.lang.runtime.Frame

sealed class ClosureValue<T : Frame>(val protoRef: ProtoRef) : Value() {
    abstract val frame: T
    override val type = protoRef
}
