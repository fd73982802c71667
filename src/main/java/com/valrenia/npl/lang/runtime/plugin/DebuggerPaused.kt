/*
 * Event for a paused debugger: the current stack of element locations, plus the commands, protocol
 * states and notifications reported as dirty at that point.
 */
package com.valrenia.npl.lang.runtime.plugin

import com.valrenia.npl.lang.Command
import com.valrenia.npl.lang.ElementLocation
import com.valrenia.npl.lang.Notification
import com.valrenia.npl.lang.ProtocolState

data class DebuggerPaused(
    val stackTrace: List<ElementLocation>,
    val dirtyCommands: List<Command>,
    val dirtyStates: List<ProtocolState>,
    val dirtyNotifications: List<Notification>,
) : DebuggerEvent()
