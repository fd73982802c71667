/*
 * Gives the running program its side of the debugger link. It runs queued commands through the two
 * execute methods, and it reports the final result or each pause with its stack and dirty data
 * through the callbacks.
 */
package com.valrenia.npl.lang.runtime.plugin

import com.valrenia.npl.lang.Command
import com.valrenia.npl.lang.ElementLocation
import com.valrenia.npl.lang.Notification
import com.valrenia.npl.lang.ProtocolState
import com.valrenia.npl.lang.Value

interface DebuggerActorChannel {
    fun executeOnStoppedBlocking(actor: DebugActor)

    fun executeAllOnRunning(actor: DebugActor)

    fun onSuccess(value: Value)

    fun onFailure(
        description: String,
        detail: String,
    )

    fun onPaused(
        stackTrace: List<ElementLocation>,
        dirtyCommands: List<Command>,
        dirtyStates: List<ProtocolState>,
        dirtyNotifications: List<Notification>,
    )
}
