/*
 * Runs an NPL migration within a caller-supplied transaction. It loads the change definition from
 * the runner configuration and builds an NPLMigrator, a migration log API and an executor from it.
 * These feed a ChangeDefinitionRunner that shares one engine facade and the party-rules store. The
 * log store comes from the factory and is used once per run: it is locked first, committed on
 * success, and rolled back on any exception. `provision` skips all of this and hands the bundle
 * straight to the migrator.
 */
package com.valrenia.npl.migration

import com.valrenia.npl.lang.MultiAgent
import com.valrenia.npl.lang.runtime.SessionConfiguration
import com.valrenia.npl.migration.config.NPLMigrationRunnerConfiguration
import com.valrenia.npl.migration.definition.ChangeDefinition
import com.valrenia.npl.migration.definition.ChangeDefinitionRunner
import com.valrenia.npl.migration.definition.DefaultMigrationExecutor
import com.valrenia.npl.migration.engine.EngineFacade
import com.valrenia.npl.migration.log.NPLMigrationLogApi
import com.valrenia.npl.migration.log.NPLMigrationSessionHandler
import com.valrenia.npl.migration.migration.NPLMigrator
import com.valrenia.platform.migration.Migrator
import com.valrenia.platform.migration.dsl.MigrationSuccess
import com.valrenia.platform.migration.dsl.SourceBundle
import com.valrenia.platform.storage.Kernel
import com.valrenia.platform.storage.NPLMigrationLogStorage
import com.valrenia.platform.storage.PartyAssignmentRulesStorage
import com.valrenia.platform.storage.Transaction
import mu.KotlinLogging

private val logger = KotlinLogging.logger {}

class NPLMigrationService internal constructor(
    private val engineFacade: EngineFacade,
    private val migrator: Migrator,
    private val partyRulesStore: PartyAssignmentRulesStorage,
    private val logStoreFactory: () -> NPLMigrationLogStorage,
) {
    companion object {
        /**
         * This one name is used both for the engine facade's acting party in `create` and for the
         * runner's `migrationPartyName`, so both refer to the same party.
         */
        const val MIGRATION_PARTY_NAME: String = "<system>"

        /**
         * Builds the engine facade so that it acts as MIGRATION_PARTY_NAME, with optional session
         * settings; the other dependencies are passed through unchanged.
         */
        @JvmStatic
        fun create(
            kernel: Kernel,
            sessionConfiguration: SessionConfiguration = SessionConfiguration(),
            migrator: Migrator,
            partyRulesStore: PartyAssignmentRulesStorage,
            logStoreFactory: () -> NPLMigrationLogStorage,
        ) =
            NPLMigrationService(
                EngineFacade(
                    kernel,
                    sessionConfiguration,
                    MultiAgent("", MIGRATION_PARTY_NAME),
                ),
                migrator,
                partyRulesStore,
                logStoreFactory,
            )
    }

    fun run(
        tx: Transaction,
        runnerConfig: NPLMigrationRunnerConfiguration,
    ) {
        // The bundle is checked again at run time, because it can disappear after the
        // configuration was built; this fails before anything is loaded or locked.
        check(runnerConfig.migrationBundle.exists()) { "Migration config directory does not exist." }

        val changeDefinition = ChangeDefinition.load(runnerConfig.migrationBase, runnerConfig.configFile)
        val nplMigrator = NPLMigrator(runnerConfig.migrationBase, migrator)
        // One log store instance per run: the session handler writes to it, and this method locks,
        // commits or rolls back that same instance.
        val logStore = logStoreFactory()
        val api =
            NPLMigrationLogApi(
                runnerConfig.platformVersion,
                NPLMigrationSessionHandler(changeDefinition.systemUnderAudit, logStore),
            )
        val nplMigrationExecutor =
            DefaultMigrationExecutor(
                engineFacade,
                nplMigrator,
                api,
            )
        val changeRunner =
            ChangeDefinitionRunner(
                definition = changeDefinition,
                bundle = runnerConfig.migrationBase,
                executor = nplMigrationExecutor,
                party = MIGRATION_PARTY_NAME,
                partyRulesStore = partyRulesStore,
                engineFacade = engineFacade,
                runOnly = runnerConfig.runOnly,
            )

        // Order matters here: the lock is taken before the logs are verified, the logs are
        // verified before any change runs, and the log is printed and the audit closed before the
        // commit.
        try {
            logger.info { "Starting NPL Migration" }
            logStore.startMigrationLock()
            changeRunner.setupAndVerifyLogs(tx)
            changeRunner.run(tx, false)
            api.printLog(true)
            api.closeAudit()
            logger.info { "Completing migration ${api.instanceId()}}" }
            logStore.commit()
        } catch (e: Exception) {
            logStore.rollback()
            throw e
        }
    }

    /**
     * Provisions the given source bundle through the migrator.
     */
    fun provision(
        tx: Transaction,
        sourceBundle: SourceBundle,
    ): MigrationSuccess = migrator.provision(tx, sourceBundle)
}
