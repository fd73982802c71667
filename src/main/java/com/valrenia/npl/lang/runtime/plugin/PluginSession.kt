/*
 * Virtual-time session that sends error messages to its PluginKernel and exposes its states and
 * notifications as dirty lists.
 */
package com.valrenia.npl.lang.runtime.plugin

import com.valrenia.npl.lang.Command
import com.valrenia.npl.lang.Notification
import com.valrenia.npl.lang.ProtocolState
import com.valrenia.npl.lang.runtime.SessionConfiguration
import com.valrenia.npl.lang.runtime.VirtualTimeSession
import com.valrenia.platform.storage.Transaction

class PluginSession(
    internal val tx: Transaction,
    val pluginKernel: PluginKernel,
    sessionConfiguration: SessionConfiguration,
) : VirtualTimeSession(tx, pluginKernel, sessionConfiguration) {
    fun error(message: String) {
        pluginKernel.error(message)
    }

    /**
     * Always returns an empty list, because no commands are tracked here.
     */
    fun dirtyCommands(): List<Command> = listOf()

    /**
     * toList copies the current state values, so later changes to states do not alter the returned
     * list.
     */
    fun dirtyStates(): List<ProtocolState> = states.values.toList()

    /**
     * Returned as-is, unlike dirtyStates, which makes a copy.
     */
    fun dirtyNotifications(): List<Notification> = notifications
}
