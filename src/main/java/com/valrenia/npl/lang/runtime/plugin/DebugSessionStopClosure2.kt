/*
 * A second singleton command that also calls stop on the actor.
 */
package com.valrenia.npl.lang.runtime.plugin

internal object DebugSessionStopClosure2 : (DebugActor) -> Unit {
    override fun invoke(actor: DebugActor) = actor.stop()
}
