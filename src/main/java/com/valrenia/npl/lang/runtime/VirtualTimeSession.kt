package com.valrenia.npl.lang.runtime

import com.valrenia.npl.lang.Sequenced
import com.valrenia.npl.lang.Task
import com.valrenia.platform.storage.Transaction
import java.time.Instant
import mu.KotlinLogging

private val logger = KotlinLogging.logger {}

open class VirtualTimeSession(
    private val tx: Transaction,
    final override val kernel: VirtualTimeKernel,
    sessionConfiguration: SessionConfiguration,
) : Session(tx, kernel, sessionConfiguration = sessionConfiguration) {

    private var hasUpdatedTime: Boolean = false

    /**
     * Set the time in this Session to [time]; if there are any previously scheduled tasks
     * which are overdue with respect to [time], run those as well.
     */
    fun updateTime(time: Instant) {
        if (time.isBefore(sessionTime) && hasUpdatedTime) {
            throw RuntimeClockErrorException(sessionTime, time)
        }

        hasUpdatedTime = true
        sessionTime = time

        flushOverdueTasks()
    }

    /**
     * Run (synchronously) all tasks with an 'instant' earlier than the current [sessionTime].
     */
    private fun flushOverdueTasks() {
        val sessionTasks = taskStore.newTasks.filter { it.shouldRunBefore(sessionTime) }
        val pendingTasks =
            kernel
                .getTasks(tx)
                .use {
                    it
                        .map(Sequenced<Task>::value)
                        .filter { task -> task.shouldRunBefore(sessionTime) }
                        .toList()
                }

        val upcomingTasks = (pendingTasks + sessionTasks).sortedBy { it.instant }

        upcomingTasks.forEach(this::runTask)
    }

    private fun runTask(task: Task) {
        try {
            VirtualTimeRuntime(this).runTask(task)
            cancelTask(task)
        } catch (error: Exception) {
            logger.error("Failed to run $task", error)
            taskStore.remove(task)
            throw error
        }
    }
}
