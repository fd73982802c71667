/*
 * Wraps another execution actor and forwards every call to it unchanged. The one exception is
 * entering a line, which first records that line as covered in the shared Coverage. By default the
 * wrapped actor is a ReleaseActor.
 */
package com.valrenia.npl.testing.coverage

import com.valrenia.npl.lang.DispatchElement
import com.valrenia.npl.lang.ElementLocation
import com.valrenia.npl.lang.Location
import com.valrenia.npl.lang.PartyValue
import com.valrenia.npl.lang.runtime.EvaluationException
import com.valrenia.npl.lang.runtime.Frame
import com.valrenia.npl.lang.runtime.IExecutionActor
import com.valrenia.npl.lang.runtime.ReleaseActor

class CoverageActor(
    private val coverage: Coverage,
    private val delegate: IExecutionActor = ReleaseActor(),
) : IExecutionActor {
    override fun callstack(): List<ElementLocation> = delegate.callstack()

    override fun currentProtocolAccessContext(): List<PartyValue> = delegate.currentProtocolAccessContext()

    override fun enterActivationFrame(frame: Frame) = delegate.enterActivationFrame(frame)

    override fun enterStackFrame(dispatch: DispatchElement) = delegate.enterStackFrame(dispatch)

    override fun error(ex: Throwable): EvaluationException = delegate.error(ex)

    override fun exitActivationFrame() = delegate.exitActivationFrame()

    override fun exitStackFrame() = delegate.exitStackFrame()

    override fun popProtocolAccessContext() = delegate.popProtocolAccessContext()

    override fun pushProtocolAccessContext(ctx: List<PartyValue>) = delegate.pushProtocolAccessContext(ctx)

    /**
     * The mark comes before delegation. A location whose file matches several registered files
     * therefore throws from Coverage before the delegate sees it. Files that match nothing are
     * skipped silently.
     */
    override fun enterLine(location: Location) {
        coverage.markLineCovered(location.file, location.line)
        delegate.enterLine(location)
    }
}
