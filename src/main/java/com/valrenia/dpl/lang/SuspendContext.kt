/*
 * Data snapshot of a suspension: the stack of element locations plus the kernel events and
 * protocol states listed as dirty.
 */
package com.valrenia.dpl.lang

public data class SuspendContext(
    public val stackTrace: List<ElementLocation>,
    public val dirtyEvents: List<KernelEvent>,
    public val dirtyStates: List<ProtocolState>,
)
