/*
 * Holds a read-only frame over a fixed map of slots; the frame's equality and hash follow that
 * map.
 */
package com.valrenia.npl.lang.runtime

import com.valrenia.npl.lang.Value

class ImmutableFrame(val slots: Map<String, Value>) : Frame() {
    /**
     * The recurse flag is ignored, because there is no enclosing frame to search; view() and
     * local() both return the same map.
     */
    override fun load(name: String, recurse: Boolean): Value? = slots[name]

    override fun view(): Map<String, Value> = slots

    override fun local(): Map<String, Value> = slots

    override fun hashCode(): Int = slots.hashCode()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ImmutableFrame

        if (slots != other.slots) return false

        return true
    }
}
