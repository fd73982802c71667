/*
 * Defines the contract for running migrations and recording their progress in a migration log,
 * with every call taking the transaction it runs in. executeMigration runs scripts from an
 * optional source bundle, and its filename list defaults to empty. The log methods open the log,
 * start an entry per change with its index and total, and then complete or abort that entry by id.
 * They also let callers check whether a changeset was already applied or is ok.
 */
package com.valrenia.npl.migration.definition

import com.valrenia.npl.lang.ProtoId
import com.valrenia.npl.lang.Value
import com.valrenia.npl.migration.NPLMigrationLogEntry
import com.valrenia.platform.migration.dsl.MigrationSuccess
import com.valrenia.platform.migration.dsl.SourceBundle
import com.valrenia.platform.storage.Transaction

interface NPLMigrationExecutor {
    @Deprecated("Substitute with NPLMigrationExecutor.executeMigration")
    fun executeNplAction(
        tx: Transaction,
        protoId: ProtoId,
        action: String,
        arguments: List<String>,
        party: String,
    ): Value

    fun executeMigration(
        tx: Transaction,
        sourceBundle: SourceBundle?,
        scriptsFilenames: List<String> = emptyList(),
    ): MigrationSuccess

    fun abortLog(
        tx: Transaction,
        id: String,
    )

    fun wasPreviouslyMigrated(
        tx: Transaction,
        changeSetName: String,
    ): Boolean

    fun isChangesetOk(
        tx: Transaction,
        changeSetName: String,
    ): Boolean

    fun completeLog(
        tx: Transaction,
        id: String,
    )

    fun getLog(tx: Transaction): List<NPLMigrationLogEntry>

    fun reset(tx: Transaction)

    fun startLog(tx: Transaction)

    fun startLogEntry(
        tx: Transaction,
        id: String,
        changeIndex: Int,
        changeTotal: Int,
        changeSetName: String,
        changeType: String,
        entryFile: String,
    )
}
