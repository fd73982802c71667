/*
 * Singleton command that tells the given debug actor to stop.
 */
package com.valrenia.npl.lang.runtime.plugin

internal object DebugSessionStopClosure : (DebugActor) -> Unit {
    override fun invoke(actor: DebugActor) = actor.stop()
}
