/*
 * Singleton command that tells the given debug actor to step out.
 */
package com.valrenia.npl.lang.runtime.plugin

internal object DebugSessionStepOutClosure : (DebugActor) -> Unit {
    override fun invoke(actor: DebugActor) = actor.stepOut()
}
