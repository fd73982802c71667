/*
 * An event carrying a list of protos, timestamped at creation by default.
 */
package com.valrenia.dpl.lang

import java.time.Instant

data class PrototypeTransactionEvent(
    override val timestamp: Instant = Instant.now(),
    val protos: List<Proto<*>>,
) : Event()
