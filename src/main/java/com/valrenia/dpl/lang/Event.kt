/*
 * Sealed base for events, where every subclass must supply an Instant timestamp.
 */
package com.valrenia.dpl.lang

import java.time.Instant

sealed class Event {
    abstract val timestamp: Instant
}
