/*
 * Virtual-time runtime bound to a PluginSession. Notifications are read from the session's dirty
 * list. Errors are converted by the execution actor, and their lines are forwarded to the
 * session's error stream.
 */
package com.valrenia.npl.lang.runtime.plugin

import com.valrenia.npl.lang.MultiAgent
import com.valrenia.npl.lang.Notification
import com.valrenia.npl.lang.runtime.EvaluationException
import com.valrenia.npl.lang.runtime.IExecutionActor
import com.valrenia.npl.lang.runtime.ReleaseActor
import com.valrenia.npl.lang.runtime.VirtualTimeRuntime

class PluginRuntime(
    private val pluginSession: PluginSession,
    multiAgent: MultiAgent = MultiAgent.SYSTEM,
    private val actor: IExecutionActor = ReleaseActor(),
) : VirtualTimeRuntime(pluginSession, multiAgent, actor) {
    /**
     * Takes the session from the debug actor, so the runtime and the actor work on the same
     * session.
     */
    constructor(
        actor: DebugActor,
        multiAgent: MultiAgent = MultiAgent.SYSTEM,
    ) :
        this(actor.session, multiAgent, actor)

    override fun getNotifications(): List<Notification> = pluginSession.dirtyNotifications()

    override fun error(ex: Throwable): EvaluationException {
        val e = actor.error(ex)
        // Each line is sent separately, so error subscribers get one message per line.
        e.lines.forEach { pluginSession.error(it) }
        return e
    }
}
