/*
 * Records a migration run as one persistent log in NPLMigrationLogStorage and moves that log
 * through a fixed cycle of states. connect finds the single log that is not CLOSED, or creates
 * one. open moves it to OPENED. start records an entry and sets RUNNING, and complete or abort
 * stores the result and returns the log to OPENED. The log's state is read from storage on every
 * check, while the in-progress change id and the execution counter exist only in this instance.
 */
package com.valrenia.npl.migration.log

import com.valrenia.npl.migration.NPLMigrationLog
import com.valrenia.npl.migration.NPLMigrationLogEntry
import com.valrenia.npl.migration.NPLMigrationLogState
import com.valrenia.npl.migration.NPLMigrationResult
import com.valrenia.npl.migration.exceptions.NPLMigrationException.NPLMigrationLogException
import com.valrenia.platform.storage.NPLMigrationLogStorage
import mu.KotlinLogging
import java.time.Instant
import java.util.UUID

@Suppress("TooManyFunctions")
class NPLMigrationSessionHandler(
    private val systemUnderAudit: String? = null,
    private val logStore: NPLMigrationLogStorage,
) {
    private val logger = KotlinLogging.logger {}
    /**
     * Set only by connect, so every other method needs connect to have run first, or reading this
     * throws UninitializedPropertyAccessException.
     */
    lateinit var logInstanceId: UUID
    lateinit var logCurrentState: String
    lateinit var name: String
    /**
     * Restored by connect from the stored maximum and raised once per recorded start; for example,
     * a stored maximum of 3 gives the next entry order 4.
     */
    private var executionOrder: Int = 0
    /**
     * Id of the change that has been started but not yet completed or aborted; a fresh instance
     * starts with null even when the stored log is RUNNING.
     */
    private var changeIdInProgress: String? = null

    fun start(
        id: String,
        changeIndex: Int,
        changeTotal: Int,
        changeSetName: String,
        changeType: String,
        entryFile: String,
        platformVersion: String,
        currentRunId: String?,
    ): LogState {
        // Rejects an id that is already logged, except failed migration-runner or migrate entries,
        // and rejects any start while another change is in progress.
        this.guardAlreadyRun(id)
        this.guardIsNotRunning(id)

        // An entry is written only when the log is OPENED and no currentRunId is given; otherwise
        // nothing is recorded and the current state is returned unchanged.
        if (getState() == NPLMigrationLogState.OPENED && currentRunId == null) {
            ++executionOrder
            val logInstanceId = this.logInstanceId
            val entry =
                NPLMigrationLogEntry(
                    id,
                    changeIndex,
                    changeTotal,
                    changeSetName,
                    changeType,
                    entryFile,
                    executionOrder,
                    null,
                    platformVersion,
                    Instant.now(),
                )
            logStore.updateState(logInstanceId, NPLMigrationLogState.RUNNING)
            logStore.insertEntries(logInstanceId, entry)
            changeIdInProgress = id
        }
        return getLogState()
    }

    /**
     * Any state other than SETUP or PAUSED throws, including UNKNOWN when the log row is missing.
     */
    fun open(): LogState {
        when (getState()) {
            NPLMigrationLogState.SETUP, NPLMigrationLogState.PAUSED ->
                return setState(NPLMigrationLogState.OPENED, "Unable to open MigrationLog")

            else -> throw (logInWrongStateException("open"))
        }
    }

    fun complete(id: String): LogState {
        guardIsExisting(id)
        guardIsStillRunning(id)

        // if change already failed, then executionResult should be set to FIXED instead of SUCCESSFUL for clarity
        val failedBefore: Boolean =
            getLog().any { it.changeId == id && it.executionResult == NPLMigrationResult.UNSUCCESSFUL }
        // For example, an earlier UNSUCCESSFUL entry for the same id makes this run FIXED, while a
        // first attempt is SUCCESSFUL.
        val executionResult =
            if (failedBefore) NPLMigrationResult.FIXED else NPLMigrationResult.SUCCESSFUL

        if (getState() == NPLMigrationLogState.RUNNING) {
            changeIdInProgress = null
            logStore.updateEntries(logInstanceId, executionResult, id)
            return setState(NPLMigrationLogState.OPENED, "Unable to complete action: '$id'")
        } else {
            throw logInWrongStateException("complete")
        }
    }

    fun abort(id: String): LogState {
        guardIsExisting(id)
        guardIsStillRunning(id)

        if (getState() == NPLMigrationLogState.RUNNING) {
            changeIdInProgress = null
            logStore.updateEntries(logInstanceId, NPLMigrationResult.UNSUCCESSFUL, id)
            return setState(NPLMigrationLogState.OPENED, "Unable to abort action: '$id'")
        } else {
            throw logInWrongStateException("abort")
        }
    }

    /**
     * No state check is made, so a log can be closed from any state; the next connect then creates
     * a new log because no non-closed one remains.
     */
    fun close(): LogState = setState(NPLMigrationLogState.CLOSED, "Unable to close the MigrationLog")

    fun getLog(): List<NPLMigrationLogEntry> = logStore.selectEntriesByLogId(logInstanceId)

    fun getAllLogs(): Map<NPLMigrationLog, List<NPLMigrationLogEntry>> =
        logStore.selectAll().associateWith {
            logStore.selectEntriesByLogId(it.id)
        }

    fun findRunningId(): String? = changeIdInProgress

    fun getLogState(): LogState {
        val log = logStore.selectById(this.logInstanceId).let { it } ?: throw NPLMigrationLogException("Unable to get an NPLMigrationLog")
        // Combines the stored name and state with the in-memory change id and counter.
        return LogState(log.name, log.state, changeIdInProgress, executionOrder)
    }

    fun connect(): Boolean {
        var toBeAdded = false
        // A new SETUP log is inserted only when every stored log is CLOSED; its name is
        // systemUnderAudit followed by a backslash and underscore and then the current instant, or
        // the instant alone.
        if (logStore.selectByNotState(NPLMigrationLogState.CLOSED).isEmpty()) {
            toBeAdded =
                logStore.insert(
                    NPLMigrationLog(
                        id = UUID.randomUUID(),
                        state = NPLMigrationLogState.SETUP,
                        name =
                            (if (systemUnderAudit != null) "$systemUnderAudit\\_" else "") +
                                "${Instant.now()}",
                    ),
                )
        }
        // singleOrNull fails when there are no non-closed logs and also when there are several, so
        // both cases throw here.
        val log = logStore.selectByNotState(NPLMigrationLogState.CLOSED).singleOrNull() ?: throw NPLMigrationLogException("Unable to create an NPLMigrationLog")
        // A fresh insert restarts numbering at 0, and a resumed log continues from its stored
        // maximum.
        executionOrder = if (toBeAdded) 0 else logStore.selectMaxExecutionOrderByLogId(log.id)
        logInstanceId = log.id
        name = log.name
        logCurrentState = log.state.name
        return true
    }

    private fun logInWrongStateException(action: String) =
        NPLMigrationLogException("Unable to perform '$action' because the log '$logInstanceId' is in '${getLogState().currentState}' state")

    /**
     * A failed entry of type migration-runner or migrate does not count, so that change can start
     * again; for example, a migrate entry with id m1 and result UNSUCCESSFUL gives false, and
     * complete later reports FIXED.
     */
    private fun changeExists(changeId: String): Boolean =
        getLog().any { change ->
            when {
                change.changeId == changeId &&
                    change.executionResult == NPLMigrationResult.UNSUCCESSFUL &&
                    (change.changeType == "migration-runner" || change.changeType == "migrate") -> false

                else -> change.changeId == changeId
            }
        }

    /**
     * On a storage failure the message is logged and the exception is rethrown; on success the
     * returned LogState uses the requested state without reading it back.
     */
    private fun setState(
        state: NPLMigrationLogState,
        errorMessage: String,
    ): LogState {
        try {
            logStore.updateState(logInstanceId, state)
        } catch (e: Exception) {
            logger.error { errorMessage }
            throw e
        }
        return LogState(name, state, changeIdInProgress, executionOrder)
    }

    /**
     * A missing log maps to UNKNOWN instead of throwing, so the state checks fall through to their
     * wrong-state branch.
     */
    private fun getState(): NPLMigrationLogState = logStore.selectById(logInstanceId)?.let { it.state } ?: NPLMigrationLogState.UNKNOWN

    private fun guardAlreadyRun(id: String) {
        if (changeExists(id)) {
            throw NPLMigrationLogException("Already run: Change $id already exists in NPLMigrationLog")
        }
    }

    private fun guardIsNotRunning(id: String) {
        if (changeIdInProgress != null) {
            throw NPLMigrationLogException("Change $id is still running")
        }
    }

    /**
     * This fails when the in-progress id differs from the given one, and also when nothing is in
     * progress.
     */
    private fun guardIsStillRunning(id: String) {
        if (changeIdInProgress != id) {
            throw NPLMigrationLogException("Change '$id' is not the one which is running ($changeIdInProgress)")
        }
    }

    private fun guardIsExisting(id: String) {
        if (!changeExists(id)) {
            throw NPLMigrationLogException("Change '$id' does not exist in NPLMigrationLog")
        }
    }
}
