package com.valrenia.platform.storage

import com.valrenia.npl.lang.Command
import com.valrenia.npl.lang.ProtocolState

/**
 * The committed command and the states as written, with their new versions.
 */
data class CommitResult(
    val command: Command,
    val states: List<ProtocolState>,
)
