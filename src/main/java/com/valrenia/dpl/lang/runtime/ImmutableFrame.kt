/*
 * Frame backed by a single slot map: load ignores recurse, and view and local both return that
 * same map.
 */
package com.valrenia.dpl.lang.runtime

import com.valrenia.dpl.lang.Value

class ImmutableFrame(val slots: Map<String, Value>) : Frame() {
    override fun load(name: String, recurse: Boolean): Value? {
        return slots[name]
    }

    override fun view(): Map<String, Value> = slots

    override fun local(): Map<String, Value> = slots
}
