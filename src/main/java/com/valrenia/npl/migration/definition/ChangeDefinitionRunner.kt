/*
 * Applies the ordered change sets of a change definition inside one transaction and records each
 * change's start, completion or abort through the executor's log. run splits the change sets at
 * the last one containing a reset and checks that the history before it has no gaps. It then skips
 * the leading change sets that are already migrated and OK, and applies the rest in order. Each
 * change is dispatched by kind to a store reset, a migration, an NPL load or an NPL action.
 * Migrate changes also replace or revalidate the stored party assignment rules against the target
 * tag's prototypes.
 */
package com.valrenia.npl.migration.definition

import com.valrenia.npl.lang.ProtoId
import com.valrenia.npl.lang.ProtocolType
import com.valrenia.npl.lang.Source
import com.valrenia.npl.lang.Value
import com.valrenia.npl.migration.NPLMigrationResult.FIXED
import com.valrenia.npl.migration.NPLMigrationResult.SUCCESSFUL
import com.valrenia.npl.migration.definition.ChangeDefinition.Change
import com.valrenia.npl.migration.definition.ChangeDefinition.ChangeSet
import com.valrenia.npl.migration.definition.ChangeDefinition.Migrate
import com.valrenia.npl.migration.definition.ChangeDefinition.MigrationRunner
import com.valrenia.npl.migration.definition.ChangeDefinition.NplLoad
import com.valrenia.npl.migration.definition.ChangeDefinition.NplRun
import com.valrenia.npl.migration.definition.ChangeDefinition.Reset
import com.valrenia.npl.migration.engine.EngineFacade
import com.valrenia.npl.migration.exceptions.NPLMigrationException
import com.valrenia.npl.migration.util.MigrationContext
import com.valrenia.npl.migration.util.NPLMigrationFiles
import com.valrenia.npl.naming.taggerWithTag
import com.valrenia.npl.party.assignment.models.PartyAssignmentRules
import com.valrenia.npl.party.assignment.models.PartyAssignments
import com.valrenia.npl.party.assignment.parsing.PartyAssignmentRulesParser
import com.valrenia.npl.party.assignment.validation.PartyAssignmentRulesValidator
import com.valrenia.platform.migration.dsl.MigrationSuccess
import com.valrenia.platform.migration.dsl.SourceBundle
import com.valrenia.platform.migration.dsl.emptyMigrationSuccess
import com.valrenia.platform.storage.PartyAssignmentRulesStorage
import com.valrenia.platform.storage.Transaction
import java.nio.file.Path
import mu.KotlinLogging
import org.apache.commons.vfs2.FileObject
import org.apache.commons.vfs2.VFS

class ChangeDefinitionRunner(
    private val definition: ChangeDefinition,
    private val bundle: FileObject,
    private val executor: NPLMigrationExecutor,
    private val party: String,
    private val partyRulesStore: PartyAssignmentRulesStorage,
    private val engineFacade: EngineFacade,
    private val runOnly: String = "",
) {
    /**
     * Only delegates to the executor's startLog within the given transaction.
     */
    fun setupAndVerifyLogs(tx: Transaction) {
        executor.startLog(tx)
    }

    fun run(
        tx: Transaction,
        force: Boolean,
    ): List<ChangeDefinitionRunnerResult> {
        // With change sets [a, b(reset), c, d(reset), e], the last reset is at index 3, so history
        // is [a, b, c] and the sets to consider are [d, e].
        val (history, changesetsAfterLastReset) = splitOnLastReset(definition.changesets)
        validateNoGaps(tx, history)

        // dropWhile skips only a leading prefix: once one change set is not both migrated and OK,
        // it and every later one go to applyChangeSet. When every set is skipped, the result is an
        // empty list.
        return changesetsAfterLastReset
            .dropWhile { cs ->
                (executor.wasPreviouslyMigrated(tx, cs.name) && executor.isChangesetOk(tx, cs.name))
                    .also { if (it) logger.info("Skipping ${cs.name} -- already migrated") }
            }.takeIf { it.isNotEmpty() }
            ?.flatMap { cs ->
                val previous = findPrevious(definition.changesets, cs)
                applyChangeSet(tx, previous, cs, force)
            } ?: emptyList()
    }

    private fun splitOnLastReset(
        changeSets: List<ChangeSet>,
    ): Pair<List<ChangeSet>, List<ChangeSet>> {
        // indexOfLast yields -1 when no change set has a reset, so the whole list is then treated
        // as pending with no history.
        val lastResetIndex = changeSets.indexOfLast { it.hasReset() }

        return when (lastResetIndex < 0) {
            true -> Pair(emptyList(), changeSets)
            else -> Pair(changeSets.take(lastResetIndex), changeSets.drop(lastResetIndex))
        }
    }

    private fun findPrevious(
        changesets: List<ChangeSet>,
        cs: ChangeSet,
    ) = changesets.getOrNull(changesets.indexOf(cs) - 1)

    private fun applyChangeSet(
        tx: Transaction,
        previous: ChangeSet?,
        cs: ChangeSet,
        force: Boolean,
    ): List<ChangeDefinitionRunnerResult> {
        // Filtering happens before indexing, so the index in every change id is the position in
        // this filtered list, not in cs.changes.
        val changes = cs.changes.filter { it.shouldRun(runOnly) }
        // use closes the context after the change set, also when a change throws.
        return MigrationContext(bundle, definition, previous, cs).use {
            // A change set that reaches this point while already marked migrated is handled as
            // broken. For the first pending set, this means the executor did not report it OK.
            val isBroken = executor.wasPreviouslyMigrated(tx, cs.name)
            when {
                isBroken && !force ->
                    throw NPLMigrationException.MigrationException("${cs.name} was already migrated, but not in a valid state.")
                isBroken && force -> {
                    logger.info("Reapplying ${cs.name}")
                    reApplyChanges(tx, cs, changes)
                }
                else -> {
                    logger.info("Applying ${cs.name}")
                    // Changes run in order. applyChange rethrows on failure, so the first failing
                    // change stops the rest of the change set.
                    changes.mapIndexed { index, change ->
                        applyChange(tx, cs, change, index, changes.size)
                    }
                }
            }
        }
    }

    // Re-runs only the changes whose log entry records an unsuccessful result.
    private fun reApplyChanges(
        tx: Transaction,
        cs: ChangeSet,
        changes: List<Change>,
    ): List<ChangeDefinitionRunnerResult> =
        executor.getLog(tx).let { logChanges ->
            changes.mapIndexedNotNull { index, change ->
                val changeId = changeId(cs.name, index, change.type)
                // ok is true only when a log entry with this id exists and no entry with this id
                // has a result other than SUCCESSFUL or FIXED. A change with no log entry at all
                // is therefore rerun.
                val ok =
                    logChanges.any { entry -> entry.changeId == changeId } &&
                        logChanges.none { entry ->
                            entry.changeId == changeId && entry.executionResult !in listOf(SUCCESSFUL, FIXED)
                        }
                // Skipped changes yield null and are dropped, so the result list can be shorter
                // than changes.
                if (!ok) applyChange(tx, cs, change, index, changes.size) else null
            }
        }

    private fun applyChange(
        tx: Transaction,
        cs: ChangeSet,
        change: Change,
        index: Int,
        size: Int,
    ): ChangeDefinitionRunnerResult {
        // For change set "cs1", index 2 and type "T", the id is "cs1::2::T".
        val changeId = changeId(cs.name, index, change.type)
        return try {
            val runResult =
                runSingleChange(tx, cs, change) {
                    // The log entry is started through a callback so that each change kind decides
                    // when it is recorded. A reset is logged after resetting, every other kind
                    // before it executes.
                    executor.startLogEntry(
                        tx,
                        changeId,
                        index,
                        size,
                        cs.name,
                        change.type,
                        entries(change),
                    )
                }
            // The log entry is completed only after the change has returned without throwing.
            executor.completeLog(tx, changeId)

            ChangeDefinitionRunnerResult(changeId, runResult)
        } catch (e: Throwable) {
            logger.error(e) { "Failed to run $changeId" }
            // On any Throwable the entry is aborted and the exception is rethrown to the caller.
            executor.abortLog(tx, changeId)
            throw e
        }
    }

    private fun runSingleChange(
        tx: Transaction,
        cs: ChangeSet,
        change: Change,
        updateLog: () -> Unit,
    ): ChangeResult =
        when (change) {
            is Reset ->
                NPLResetResult(change.enabled)
                    .apply {
                        // A disabled reset touches nothing, but its result still records enabled =
                        // false.
                        if (change.enabled) executor.reset(tx)
                        updateLog()
                    }
            is Migrate -> {
                updateLog()
                val targetTag = definition.tag(cs).toString()
                // toSourceBundle returns null when the derived directories hold no NPL sources,
                // and that null is passed on to executeMigration.
                val sourceBundle =
                    toSourceBundle(
                        NPLMigrationFiles.derivePaths(bundle, cs, change.dirList, definition.schema),
                        targetTag,
                    )
                val success = executor.executeMigration(tx, sourceBundle, change.scripts)
                // The rules are handled after the migration in the same transaction, so validation
                // looks up prototypes under the same target tag.
                parseAndStorePartyRules(tx, change, targetTag)
                ChangeMigrationResult(success, targetTag)
            }
            is MigrationRunner -> {
                updateLog()
                // No source bundle is given; the single named migration is passed as the only
                // script.
                val success = executor.executeMigration(tx, null, listOf(change.migration))
                ChangeMigrationResult(success, null)
            }
            is NplLoad -> {
                updateLog()
                val targetTag = definition.tag(cs).toString()
                val success =
                    executor.executeMigration(
                        tx,
                        toSourceBundle(
                            NPLMigrationFiles.derivePaths(bundle, cs, change.dirList, definition.schema),
                            tag = targetTag,
                        ),
                    )
                ChangeMigrationResult(success, targetTag)
            }
            is NplRun -> {
                updateLog()
                val currentTag = definition.tag(cs)
                val tagger = taggerWithTag(currentTag)
                NPLRunActionResult(
                    executor.executeNplAction(
                        tx,
                        ProtoId.parse(tagger(change.protocolTypeId.trim('/'))),
                        change.action,
                        change.arguments,
                        party,
                    ),
                )
            }
        }

    private fun parseAndStorePartyRules(
        tx: Transaction,
        change: Migrate,
        tag: String,
    ) {
        val parsedRules = parseFileOrNull(PartyAssignmentRulesParser, bundle, change)
        // A rules file is validated before the store is truncated, so invalid rules throw before
        // the existing rows are removed. Valid rules replace all stored rules.
        if (parsedRules != null) {
            parsedRules.validate(tx, tag)
            partyRulesStore.truncate(tx)
            partyRulesStore.insert(tx, parsedRules)
        } else {
            // Without a rules file, the stored assignments are revalidated against the new tag.
            partyRulesStore.selectPartyAssignments(tx).validate(tx, tag)
        }
    }

    private fun PartyAssignments.validate(
        tx: Transaction,
        tag: String,
    ) {
        // Walks the rules one by one. The first rule whose tagged prototype is missing fails
        // through require with an IllegalArgumentException.
        tailrec fun nextRule(remaining: List<PartyAssignmentRules>) {
            if (remaining.isNotEmpty()) {
                remaining.first().let { rule ->
                    val protoId = rule.getProtoId(tag)
                    val protocolProto = engineFacade.getProtocolProto(tx, protoId)
                    require(protocolProto != null) {
                        "No matching prototype found matching [${rule.untaggedPrototypeId}]"
                    }

                    // actualType is cast to ProtocolType, so a prototype of any other type throws
                    // ClassCastException.
                    PartyAssignmentRulesValidator.validateParties(
                        rule,
                        (protocolProto.actualType as ProtocolType).parties,
                    )
                }
                nextRule(remaining.drop(1))
            }
        }

        nextRule(ruleSet.toList())
    }

    private fun parseFileOrNull(
        parser: PartyAssignmentRulesParser,
        bundle: FileObject,
        change: Migrate,
    ): PartyAssignments? =
        when (change.rulesInitialized()) {
            true -> {
                val file =
                    VFS
                        .getManager()
                        .resolveFile(bundle, change.rules)
                // A missing path or a directory is rejected with IllegalArgumentException.
                if (file.isFile && file.exists()) {
                    parser.parseYamlString(file.content.getString(Charsets.UTF_8)).toPartyAssignments()
                } else {
                    throw IllegalArgumentException("Specified rule file, ${change.rules}, does not exist or is invalid.")
                }
            }
            else -> null
        }

    data class ChangeDefinitionRunnerResult(
        val changeId: String,
        val changeResult: ChangeResult,
    )

    /**
     * Reset and NPL action results carry emptyMigrationSuccess by default.
     */
    sealed class ChangeResult(
        val migrationSuccess: MigrationSuccess = emptyMigrationSuccess,
    )

    /**
     * tag is null for MigrationRunner changes, which load no sources.
     */
    class ChangeMigrationResult(
        migrationSuccess: MigrationSuccess,
        val tag: String?,
    ) : ChangeResult(migrationSuccess) {
        fun hasUserDefinedEntries(): Boolean = migrationSuccess.hasUserDefinedEntries
    }

    class NPLResetResult(
        val enabled: Boolean,
    ) : ChangeResult()

    @Deprecated(message = "No substitute")
    class NPLRunActionResult(
        val value: Value,
    ) : ChangeResult()

    /**
     * Each NPL source is read as UTF-8 and keyed by its file path. No sources gives null rather
     * than an empty bundle.
     */
    private fun toSourceBundle(
        dirList: List<String>,
        tag: String,
    ) = NPLMigrationFiles
        .findNplSources(dirList)
        .map { file ->
            Source.create(file.content.getString(Charsets.UTF_8), Path.of(file.name.path))
        }.let {
            it.takeIf { it.isNotEmpty() }?.let { SourceBundle(it, tag) }
        }

    /**
     * Builds the text stored with the log entry. For example, a Migrate change with dirs [a, b]
     * and script s gives "a,b,s".
     */
    private fun entries(change: Change) =
        when (change) {
            is Reset -> "reset"
            is Migrate -> (change.dirList + change.scripts).joinToString(",")
            is NplLoad -> change.dirList.joinToString(",")
            is MigrationRunner -> change.migration
            is NplRun -> "${change.protocolTypeId}::${change.action}"
        }

    private fun validateNoGaps(
        tx: Transaction,
        history: List<ChangeSet>,
    ) {
        // An index above 0 means an earlier change set was migrated and this one was not. Index 0,
        // where nothing is migrated, and -1, where everything is, both pass.
        val firstUnmigratedIndex = history.indexOfFirst { !executor.wasPreviouslyMigrated(tx, it.name) }
        if (firstUnmigratedIndex > 0) {
            // history is a prefix of definition.changesets, so firstUnmigratedIndex - 1 names the
            // last migrated set before the gap.
            throw NPLMigrationException.MissingMigrationsException(
                "Cannot apply reset: there are missing migrations after ${definition.changesets[firstUnmigratedIndex - 1]}",
            )
        }
    }

    private fun changeId(
        changeSetName: String,
        index: Int,
        changeType: String,
    ) = "$changeSetName::$index::$changeType"

    companion object {
        private val logger = KotlinLogging.logger { }
    }
}
