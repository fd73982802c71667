package com.valrenia.npl.lang.runtime

import com.valrenia.npl.lang.DispatchElement
import com.valrenia.npl.lang.ElementLocation
import com.valrenia.npl.lang.Location
import com.valrenia.npl.lang.PartyValue

/**
 * Told by the [Runtime] of every line it enters, every stack frame (call of a function, action, constructor) and
 * every activation frame (block of variables) it enters and leaves; it turns failures into [EvaluationException]s.
 */
interface IExecutionActor {
    /** The current element first, then its callers. */
    fun callstack(): List<ElementLocation>

    /** The parties and observers of the protocol whose code runs now; empty outside protocol code. */
    fun currentProtocolAccessContext(): List<PartyValue>

    fun enterActivationFrame(frame: Frame)

    fun exitActivationFrame()

    fun enterStackFrame(dispatch: DispatchElement)

    fun exitStackFrame()

    fun enterLine(location: Location)

    fun error(ex: Throwable): EvaluationException

    fun pushProtocolAccessContext(ctx: List<PartyValue>)

    fun popProtocolAccessContext()
}
