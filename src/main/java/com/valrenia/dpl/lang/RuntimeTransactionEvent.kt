package com.valrenia.dpl.lang

import java.time.Instant

/**
 * Event which represents the outcome of a transaction within the runtime.
 */
data class RuntimeTransactionEvent(
    val transactionId: String,
    override val timestamp: Instant,
    val tasks: List<Task>,
    val cancelledTasks: Set<String>,
    val onUpdateEvent: OnUpdateEvent,
) : Event()
