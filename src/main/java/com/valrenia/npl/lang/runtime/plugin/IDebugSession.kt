/*
 * Declares the controls of a debug session: breakpoints set by location, stepping, pausing,
 * resuming and stopping, and queries against a numbered stack frame. Queries return Either instead
 * of throwing. Progress arrives as a Flux of debugger events, and the session is closed through
 * AutoCloseable.
 */
package com.valrenia.npl.lang.runtime.plugin

import arrow.core.Either
import com.valrenia.npl.lang.Location
import com.valrenia.npl.lang.ProtocolId
import com.valrenia.npl.lang.ProtocolState
import com.valrenia.npl.lang.RootPackage
import com.valrenia.npl.lang.Source
import com.valrenia.npl.lang.Value
import reactor.core.publisher.Flux

interface IDebugSession :
    AutoCloseable {
    fun addBreakpoint(location: Location)
    fun removeBreakpoint(location: Location)

    fun stepInto()
    fun stepOver()
    fun stepOut()
    fun pause()
    fun resume()
    fun stop()

    fun evaluate(
        source: Source,
        frameId: Int,
        rootPackage: RootPackage,
    ): Either<Exception, Value>
    fun localVariables(frameId: Int): Either<RuntimeException, Map<String, Value>>
    fun readProtocolState(stateId: ProtocolId): Either<RuntimeException, ProtocolState>
    fun eventFlux(): Flux<DebuggerEvent>
}
