/*
 * Reads the protocol state with the stored id from a suspended debug actor and hands the Either
 * result to the waiting caller through a settable future.
 */
package com.valrenia.npl.lang.runtime.plugin

import arrow.core.Either

import com.google.common.util.concurrent.SettableFuture
import com.valrenia.npl.lang.ProtocolId
import com.valrenia.npl.lang.ProtocolState

internal class DebugSessionReadProtocolStateClosure(
    private val future: SettableFuture<Either<RuntimeException, ProtocolState>>,
    private val stateId: ProtocolId,
) : (DebugActor) -> Unit {
    override fun invoke(whenSuspended: DebugActor) {
        // A lookup error arrives as a Left value, not as a failed future.
        future.set(whenSuspended.getExistingProtocolState(stateId))
    }
}
