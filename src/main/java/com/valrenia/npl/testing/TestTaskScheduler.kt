/*
 * Runs tasks for tests at their scheduled instants, measured against a supplied clock. Each
 * pending task sits in the tasks map with its Disposable from a daemon single-thread Reactor
 * scheduler. It runs either when that delay elapses or when the main kernel reports a time change,
 * and whichever path removes the map entry first owns it. Creating an instance installs the main
 * kernel's listener.
 */
package com.valrenia.npl.testing

import com.valrenia.dpl.lang.Task
import com.valrenia.dpl.lang.runtime.dev.DevMainKernel
import com.valrenia.dpl.lang.runtime.dev.DevRuntime
import com.valrenia.dpl.lang.runtime.schedule
import java.time.Duration
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap
import reactor.core.Disposable
import reactor.core.scheduler.Scheduler
import reactor.core.scheduler.Schedulers

class TestTaskScheduler(private val session: TestRunnerSessionKernel, val getTime: () -> Instant) {
    private val tasks = ConcurrentHashMap<String, Pair<Disposable, Task>>()
    private val scheduler =
        Schedulers.newSingle("test-task-scheduler", true)

    init {
        // Follow the test clock: drop all tasks on clear, run due tasks when time moves
        session.mainKernel.listener = object : DevMainKernel.Listener {
            override fun clear() {
                for (taskId in tasks.keys) {
                    disposeTask(taskId)
                }
            }
            override fun timeChanged() {
                runReadyTasks()
            }
        }
    }

    internal fun taskRunner(task: Task) {
        try {
            // The op runs inside the frame of the protocol's latest state; the !! throws if no
            // state exists for that protocol id.
            val mostRecentState = session.getState(task.protocolId)!!
            val outerFrame = mostRecentState.value.frame
            DevRuntime(session).apply {
                withFrame(outerFrame) {
                    runOp(task.op)
                }
            }
            val updatedState = session.getState(task.protocolId)!!
            DevRuntime(session).onRemoveTask(updatedState.protocolId, task.action, task.id)
        } finally {
            tasks.remove(task.id)
        }
    }

    fun addTask(task: Task) {
        val now = getTime()
        val delay = Duration.between(now, task.instant)
        tasks[task.id] = Pair(scheduler.schedule({ taskRunner(task) }, delay), task)
    }

    fun disposeTask(taskId: String) {
        val disposable = tasks.remove(taskId)
        if (disposable?.first != null && !disposable.first.isDisposed) {
            disposable.first.dispose()
        }
    }

    private fun runReadyTasks() {
        // isAfter is strict, so a task due exactly at the current time is not run here.
        tasks.values.filter { getTime().isAfter(it.second.instant) }.forEach {
            // Removing only this exact pair keeps a task already taken or cancelled elsewhere from
            // running twice.
            if (tasks.remove(it.second.id, it)) {
                it.first.dispose()
                taskRunner(it.second)
            }
        }
    }
}
