/*
 * Routes this session's task scheduling and cancellation into a TestTaskScheduler, whose clock is
 * the main kernel's time rather than the wall clock.
 */
package com.valrenia.npl.testing

import com.valrenia.dpl.lang.Task
import com.valrenia.dpl.lang.runtime.dev.DevMainKernel
import com.valrenia.dpl.lang.runtime.dev.DevSessionKernel

class TestRunnerSessionKernel(
    val mainKernel: DevMainKernel,
) : DevSessionKernel(mainKernel) {
    private val taskScheduler = TestTaskScheduler(this) { mainKernel.getTime() }

    override fun scheduleTask(task: Task) {
        taskScheduler.addTask(task)
    }

    override fun cancelTaskById(taskId: String) {
        taskScheduler.disposeTask(taskId)
    }
}
