/*
 * Wraps a migration session handler, copying its current run id and state after every call and
 * checking that each call leaves the log in the expected state. A typical lifecycle is connect,
 * open, then start followed by complete or abort for each change, and finally close. It also
 * answers whether a changeset was applied or still has unfixed failures, and renders logs as text
 * tables written to the logger.
 */
package com.valrenia.npl.migration.log

import com.valrenia.npl.migration.NPLMigrationLogEntry
import com.valrenia.npl.migration.NPLMigrationResult
import com.valrenia.npl.migration.NPLMigrationLogState
import com.valrenia.npl.migration.exceptions.NPLMigrationException
import de.m3y.kformat.Table
import de.m3y.kformat.table
import java.time.Duration
import java.util.UUID
import mu.KotlinLogging

class NPLMigrationLogApi (
    private val platformVersion: String,
    private val log: NPLMigrationSessionHandler,
) {
    /**
     * Refreshed from the handler on every update and passed back into start, so each new change is
     * tied to the last reported run id.
     */
    private var currentRunId: String? = null
    private var currentState = NPLMigrationLogState.UNKNOWN
    val state: NPLMigrationLogState
        get() = currentState

    init {
        logger.info { "Platform version: $platformVersion" }
    }

    fun openAuditIfNotOpen() {
        // Succeeds only if the handler reports OPENED afterwards; any other resulting state raises
        // InvalidLogStateException.
        update(log.open(), NPLMigrationLogState.OPENED)
    }

    fun close(idToClose: UUID) {
        // A mismatched id only logs a warning and returns; nothing is thrown and the log stays as
        // it is.
        if (idToClose == instanceId()) {
            closeAudit()
            logger.info { "Old log ${log.logInstanceId} closed." }
        } else {
            logger.warn { "Can not close the log ${log.logInstanceId}. The log id provided is incorrect" }
        }
    }

    fun closeAudit(forceAbort: Boolean = false) {
        if (forceAbort) {
            // Aborts running entries one at a time until the handler reports none; each abort must
            // leave the log OPENED or it throws, which also ends the loop.
            while (true) {
                val id = log.findRunningId()
                if (id == null) break
                abort(id)
            }
        }
        
        update(log.close(), NPLMigrationLogState.CLOSED)
    }

    fun start(
        id: String,
        changeIndex: Int,
        changeTotal: Int,
        changeSetName: String,
        changeType: String,
        file: String,
    ) {
        // The change must leave the log RUNNING; a different reported state throws after the new
        // state has been stored.
        update(log.start(id, changeIndex, changeTotal, changeSetName, changeType, file, platformVersion, currentRunId), NPLMigrationLogState.RUNNING)
    }

    fun complete(id: String) {
        update(log.complete(id), NPLMigrationLogState.OPENED)
    }

    fun abort(id: String) {
        update(log.abort(id), NPLMigrationLogState.OPENED)
    }

    fun connect() {
        log.connect()
        // Uses the default UNKNOWN target, so connecting adopts whatever state the handler reports
        // without checking it.
        update(log.getLogState())
    }

    fun getLog(): List<NPLMigrationLogEntry> = log.getLog()

    private fun update(logState: LogState, toState: NPLMigrationLogState = NPLMigrationLogState.UNKNOWN) {
        currentRunId = logState.currentId
        currentState = logState.currentState
        // The new id and state are stored before the check, so after an exception the state
        // property already shows the state that was actually reached.
        if (toState != NPLMigrationLogState.UNKNOWN && currentState != toState) {
            throw NPLMigrationException.InvalidLogStateException(currentState, toState)
        }
    }

    fun instanceId(): UUID {
        return log.logInstanceId
    }

    fun isChangesetApplied(name: String): Boolean {
        // Looks at every session's entries, not just the current log; an entry that is either
        // SUCCESSFUL or FIXED counts as applied.
        return log.getAllLogs().values.any { entries ->
            entries.any { changeLog: NPLMigrationLogEntry ->
                changesetName(changeLog.changeId) == name &&
                changeLog.executionResult in listOf(NPLMigrationResult.SUCCESSFUL, NPLMigrationResult.FIXED)
            }
        }
    }

    fun isChangeSetOk(name: String): Boolean {
        val changes = getChangesInChangeset(name)
        val noks = changes.filter { it.executionResult == NPLMigrationResult.UNSUCCESSFUL }
        val fixed = changes.filter { it.executionResult == NPLMigrationResult.FIXED }
        // Only the current log is checked: with A::1 UNSUCCESSFUL, A::1 FIXED and A::2
        // UNSUCCESSFUL, A::2 is left over, so isChangeSetOk("A") is false; a changeset with no
        // entries is ok.
        val noksAndNotFixed = noks.filter { nok -> fixed.none { it.changeId == nok.changeId } }
        return noksAndNotFixed.isEmpty()
    }

    private fun getChangesInChangeset(name: String): List<NPLMigrationLogEntry> {
        return log.getLog().filter { changesetName(it.changeId) == name }
    }

    // The changeset name is the part of the change id before the first "::".
    private fun changesetName(changeId: String): String {
        // For example "init::001" gives "init"; an id without "::" is returned whole.
        return changeId.split("::")[0]
    }

    fun printLog(showAllLogs: Boolean = false) {
        val printer: (List<String>) -> Unit = { logList ->
            logger.info { logList.joinToString("\n", postfix = "\n") }
        }
        if (showAllLogs) {
            // Lists every non-empty session, whereas the default prints only the current log.
            printer(printableLogs(::printableLogTable))
        } else {
            printer(printableLogTable(log.logInstanceId.toString(), log.logCurrentState, getLog()))
        }
    }

    private fun printableLogs(printableGetter: (String, String, List<NPLMigrationLogEntry>) -> List<String>): List<String> {
        val list = mutableListOf("", "All NPL Migration Logs:")
        log.getAllLogs()
            .toList()
            .filter { (_, changes) -> changes.isNotEmpty() }
            .sortedWith(compareBy { (_, changes) -> changes.last().executionEnd })
            .forEach { (sessionLog, changes) ->
                list.addAll(printableGetter(sessionLog.id.toString(), sessionLog.state.name, changes))
            }
        return list
    }

    private fun printableLogTable(
        id: String,
        state: String,
        changes: List<NPLMigrationLogEntry>,
    ) = mutableListOf(
            """

            ---------------------------------------------------------------------
            NPL Migration Log (id: $id, state: $state):

            """.trimIndent())
        .also { list ->
            list.add(table {
                header("", "Platform version", "Type", "Result", "Id", "Entry", "When", "Duration")
                changes.forEach { change ->
                    row(
                        change.order.toString().padStart(5, '0'),
                        change.platformVersion,
                        "run",
                        change.executionResult?.name ?: "",
                        change.changeId,
                        change.entryFile,
                        "${change.executionStart} - ${change.executionEnd}",
                        Duration.between(change.executionStart, change.executionEnd).toString()
                    )

                }
                hints {
                    borderStyle = Table.BorderStyle.SINGLE_LINE
                    alignment(0, Table.Hints.Alignment.RIGHT)
                    alignment(1, Table.Hints.Alignment.LEFT)
                    alignment(2, Table.Hints.Alignment.LEFT)
                    alignment(3, Table.Hints.Alignment.LEFT)
                    alignment(4, Table.Hints.Alignment.LEFT)
                    alignment(5, Table.Hints.Alignment.LEFT)
                    alignment(6, Table.Hints.Alignment.LEFT)
                    alignment(7, Table.Hints.Alignment.LEFT)
                }
            }.render(StringBuilder()).toString())
        }

    companion object {
        private val logger = KotlinLogging.logger {}
    }
}
