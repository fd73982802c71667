package com.valrenia.platform.storage

import com.valrenia.npl.lang.Command
import com.valrenia.npl.lang.ProtocolState

/**
 * A command together with the protocol states it writes.
 */
data class Proposal(
    val command: Command,
    val states: List<ProtocolState>,
)
