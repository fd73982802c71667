package com.valrenia.npl.lang.runtime

import com.valrenia.npl.lang.Sequenced
import com.valrenia.npl.lang.Task
import com.valrenia.platform.storage.Transaction
import com.valrenia.platform.storage.nonpersistent.MemoryKernel
import java.time.Clock
import java.time.Duration
import java.time.Instant
import java.time.ZoneOffset

/**
 * A [MemoryKernel] implementation which allows the [time] of the Kernel to be modified.
 */
open class VirtualTimeKernel private constructor(time: Instant, clock: Clock) : MemoryKernel(clock) {
    private var timeDelta = Duration.between(time, clock.instant())

    constructor(clock: Clock) : this(clock.instant(), clock)

    constructor(time: Instant) : this(time, Clock.fixed(time, ZoneOffset.UTC))

    override val time get() = super.time + timeDelta

    /**
     * Set the current time in the Kernel. Future calls to [getTime] will be relative to [time].
     */
    fun setVirtualTime(tx: Transaction, time: Instant) {
        val now = this.time
        timeDelta += Duration.between(now, time)
        reEmitRemainingTasks(tx)
    }

    /**
     * The act of setting time may cause previously 'overdue' tasks to now be non-overdue;
     * we can use the [reEmitTask] method to ensure the Kernel doesn't miss any tasks in this transaction.
     */
    private fun reEmitRemainingTasks(tx: Transaction) {
        getTasks(tx).use {
            it.map(Sequenced<Task>::value).forEach { task -> reEmitTask(tx, task) }
        }
    }
}
