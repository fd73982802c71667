package com.valrenia.npl.lang.runtime

import com.valrenia.npl.lang.DispatchElement
import com.valrenia.npl.lang.ElementLocation
import com.valrenia.npl.lang.ElementType
import com.valrenia.npl.lang.Location
import com.valrenia.npl.lang.PartyValue

/**
 * The default actor: it only keeps track of the current location and call stack, to report where a failure
 * happened.
 */
open class ReleaseActor() : IExecutionActor {
    /** The line entered last; line 0 until the first line is entered. */
    var location: Location = Location("", 0)
        private set

    /** The element running now. */
    var dispatch: DispatchElement = DispatchElement("<root>", ElementType.None, null)
        private set

    private val stack = mutableListOf<ElementLocation>()
    private val accessContexts = ArrayDeque<List<PartyValue>>()

    /** The callers of [dispatch], outermost first, each with the location it called from. */
    val callStack: List<ElementLocation> get() = stack

    override fun callstack(): List<ElementLocation> = listOf(ElementLocation(dispatch, location)) + stack.reversed()

    override fun currentProtocolAccessContext(): List<PartyValue> = accessContexts.lastOrNull() ?: emptyList()

    override fun enterActivationFrame(frame: Frame) {}

    override fun exitActivationFrame() {}

    override fun enterStackFrame(dispatch: DispatchElement) {
        stack += ElementLocation(this.dispatch, location)
        this.dispatch = dispatch
    }

    override fun exitStackFrame() {
        val caller = stack.removeAt(stack.lastIndex)
        dispatch = caller.element
        location = caller.location
    }

    override fun enterLine(location: Location) {
        this.location = location
    }

    override fun error(ex: Throwable): EvaluationException =
        ex as? EvaluationException ?: EvaluationException(ex.message ?: ex.javaClass.simpleName, location, callstack(), ex)

    override fun pushProtocolAccessContext(ctx: List<PartyValue>) {
        accessContexts.addLast(ctx)
    }

    override fun popProtocolAccessContext() {
        accessContexts.removeLast()
    }
}
