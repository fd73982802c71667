/*
 * Routes each executor call to one of three collaborators: script runs go to the migrator, the
 * deprecated single-action path goes to the engine facade, and every log operation goes to the
 * migration log API. Log entries are keyed by an id string, so an entry begun in startLogEntry is
 * later finished by completeLog or aborted by abortLog with that same id. reset and startLog share
 * the connect-and-open-audit sequence.
 */
package com.valrenia.npl.migration.definition

import com.valrenia.npl.lang.PartyValue
import com.valrenia.npl.lang.ProtoId
import com.valrenia.npl.lang.TextValue
import com.valrenia.npl.lang.Value
import com.valrenia.npl.migration.NPLMigrationLogEntry
import com.valrenia.npl.migration.engine.EngineFacade
import com.valrenia.npl.migration.log.NPLMigrationLogApi
import com.valrenia.npl.migration.migration.NPLMigrator
import com.valrenia.platform.migration.dsl.MigrationSuccess
import com.valrenia.platform.migration.dsl.SourceBundle
import com.valrenia.platform.storage.Transaction

class DefaultMigrationExecutor(
    private val engineFacade: EngineFacade,
    private val migrationRunner: NPLMigrator,
    private val nplMigrationLog: NPLMigrationLogApi,
) : NPLMigrationExecutor {
    @Deprecated("Substitute with NPLMigrationExecutor.executeMigration")
    override fun executeNplAction(
        tx: Transaction,
        protoId: ProtoId,
        action: String,
        arguments: List<String>,
        party: String,
    ): Value {
        // Creates a protocol instance with the given party and invokes the action on it as that party
        val protocol =
            engineFacade.createProtocol(
                tx,
                protoId,
                listOf(PartyValue(party)),
                emptyList(),
                caller = party,
            )
        // Each string argument is wrapped as a TextValue before the call, and whatever value the
        // action returns is passed back unchanged.
        return engineFacade.selectAction(
            tx,
            protocol.id,
            actionName = action,
            arguments = arguments.map { TextValue(it) },
            party = PartyValue(party),
        )
    }

    /**
     * The bundle, which may be null, and the filenames go straight to the migrator, whose success
     * result is returned as is.
     */
    override fun executeMigration(
        tx: Transaction,
        sourceBundle: SourceBundle?,
        scriptsFilenames: List<String>,
    ): MigrationSuccess = migrationRunner.run(tx, sourceBundle, scriptsFilenames)

    override fun abortLog(
        tx: Transaction,
        id: String,
    ) = nplMigrationLog.abort(id)

    /**
     * Both checks look up the log by changeset name alone: this one asks whether it was applied,
     * the next whether it is recorded as ok.
     */
    override fun wasPreviouslyMigrated(
        tx: Transaction,
        changeSetName: String,
    ): Boolean = nplMigrationLog.isChangesetApplied(changeSetName)

    override fun isChangesetOk(
        tx: Transaction,
        changeSetName: String,
    ): Boolean = nplMigrationLog.isChangeSetOk(changeSetName)

    override fun completeLog(
        tx: Transaction,
        id: String,
    ) = nplMigrationLog.complete(id)

    override fun getLog(tx: Transaction): List<NPLMigrationLogEntry> = nplMigrationLog.getLog()

    override fun reset(tx: Transaction) {
        // Closes whichever instance the log reports as current; the startLog that follows
        // reconnects, so reset leaves the log open again.
        nplMigrationLog.close(nplMigrationLog.instanceId())
        startLog(tx)
    }

    override fun startLog(tx: Transaction) {
        nplMigrationLog.connect()
        // Because the audit is opened only when not already open, startLog can run both on its own
        // and from reset.
        nplMigrationLog.openAuditIfNotOpen()
    }

    /**
     * Index and total are forwarded unchanged with the entry id.
     */
    override fun startLogEntry(
        tx: Transaction,
        id: String,
        changeIndex: Int,
        changeTotal: Int,
        changeSetName: String,
        changeType: String,
        entryFile: String,
    ) = nplMigrationLog.start(id, changeIndex, changeTotal, changeSetName, changeType, entryFile)
}
