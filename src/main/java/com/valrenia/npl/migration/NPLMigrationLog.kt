/*
 * Holds a migration log's identifier, its current lifecycle state and its name.
 */
package com.valrenia.npl.migration

import java.util.UUID

data class NPLMigrationLog(
    val id: UUID,
    val state: NPLMigrationLogState,
    val name: String,
)
