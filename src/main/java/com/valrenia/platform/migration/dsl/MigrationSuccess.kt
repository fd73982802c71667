package com.valrenia.platform.migration.dsl

import com.valrenia.npl.lang.CommandId

/**
 * Protocol instance counts of a migration, by prototype id; replaced ones by (old, new) prototype id.
 */
data class MigrationStats(
    val created: Map<String, Int> = emptyMap(),
    val modified: Map<String, Int> = emptyMap(),
    val replaced: Map<Pair<String, String>, Int> = emptyMap(),
)

/**
 * The outcome of a migration: its command, what it did to protocol instances, and whether it brought
 * prototypes of user sources.
 */
data class MigrationSuccess(
    val commandId: CommandId?,
    val stats: MigrationStats = MigrationStats(),
    val hasUserDefinedEntries: Boolean = false,
)

val emptyMigrationSuccess = MigrationSuccess(null)
