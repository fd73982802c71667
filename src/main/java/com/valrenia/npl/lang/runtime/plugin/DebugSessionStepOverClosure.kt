/*
 * Singleton command that tells the given debug actor to step over.
 */
package com.valrenia.npl.lang.runtime.plugin

internal object DebugSessionStepOverClosure : (DebugActor) -> Unit {
    override fun invoke(actor: DebugActor) = actor.stepOver()
}
