/*
 * Singleton command that tells the given debug actor to step into.
 */
package com.valrenia.npl.lang.runtime.plugin

internal object DebugSessionStepIntoClosure : (DebugActor) -> Unit {
    override fun invoke(actor: DebugActor) = actor.stepInto()
}
