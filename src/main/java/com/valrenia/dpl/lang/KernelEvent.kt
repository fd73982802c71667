/*
 * Sealed base for kernel events, each carrying an Instant timestamp and its agents.
 */
package com.valrenia.dpl.lang

import java.time.Instant

sealed class KernelEvent {
    abstract val timestamp: Instant
    abstract val agents: List<Agent>
}
