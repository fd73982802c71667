/*
 * Singleton command that tells the given debug actor to resume.
 */
package com.valrenia.npl.lang.runtime.plugin

internal object DebugSessionResumeClosure : (DebugActor) -> Unit {
    override fun invoke(actor: DebugActor) = actor.resume()
}
