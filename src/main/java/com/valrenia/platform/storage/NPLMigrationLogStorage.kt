package com.valrenia.platform.storage

import com.valrenia.npl.migration.NPLMigrationLog
import com.valrenia.npl.migration.NPLMigrationLogEntry
import com.valrenia.npl.migration.NPLMigrationLogState
import com.valrenia.npl.migration.NPLMigrationResult
import java.util.UUID

/**
 * The store of the migration log, supplied by the host. One instance serves one migration run, in a transaction of
 * its own: [startMigrationLock] begins it, [commit] or [rollback] ends it.
 */
interface NPLMigrationLogStorage {
    fun startMigrationLock()

    fun commit()

    fun rollback()

    fun insert(log: NPLMigrationLog): Boolean

    fun updateState(logId: UUID, state: NPLMigrationLogState)

    fun insertEntries(logId: UUID, entry: NPLMigrationLogEntry)

    fun updateEntries(logId: UUID, result: NPLMigrationResult, changeId: String)

    fun selectEntriesByLogId(logId: UUID): List<NPLMigrationLogEntry>

    fun selectAll(): List<NPLMigrationLog>

    fun selectById(logId: UUID): NPLMigrationLog?

    fun selectByNotState(state: NPLMigrationLogState): List<NPLMigrationLog>

    fun selectMaxExecutionOrderByLogId(logId: UUID): Int
}
