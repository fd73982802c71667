package com.valrenia.npl.lang.runtime

import com.valrenia.npl.lang.MultiAgent
import java.time.Instant

/**
 * A [Runtime] implementation which allows the runtime time to be explicitly set,
 * using the [setRuntimeTime] method. Using this method will trigger the Runtime
 * to run any overdue tasks.
 */
open class VirtualTimeRuntime(
    private val virtualTimeSession: VirtualTimeSession,
    multiAgent: MultiAgent = MultiAgent.SYSTEM,
    actor: IExecutionActor = ReleaseActor(),
) : Runtime(virtualTimeSession, multiAgent, actor) {
    open fun setRuntimeTime(time: Instant) {
        virtualTimeSession.updateTime(time)
    }
}
