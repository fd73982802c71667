/*
 * Immutable record of a named migration log's current state, nullable id and order.
 */
package com.valrenia.npl.migration.log

import com.valrenia.npl.migration.NPLMigrationLogState

data class LogState(
    val name: String,
    val currentState: NPLMigrationLogState,
    val currentId: String?,
    val currentOrder: Int,
)
