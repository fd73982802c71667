/*
 * Command that removes the breakpoint at the stored location from the debug actor it runs on.
 */
package com.valrenia.npl.lang.runtime.plugin

import com.valrenia.npl.lang.Location

internal class DebugSessionRemoveBreakpointClosure(
    private val location: Location,
) : (DebugActor) -> Unit {
    override fun invoke(whenRunning: DebugActor) {
        whenRunning.removeBreakpoint(location)
    }
}
