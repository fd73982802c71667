/*
 * Singleton command that tells the given debug actor to pause.
 */
package com.valrenia.npl.lang.runtime.plugin

internal object DebugSessionPauseClosure : (DebugActor) -> Unit {
    override fun invoke(actor: DebugActor) = actor.pause()
}
