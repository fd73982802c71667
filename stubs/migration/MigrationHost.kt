/*
 * Stand-in for the platform host of NPL migrations (not part of the product): it hands NPLMigrationService an
 * in-memory kernel, a Migrator that compiles, provisions and runs Kotlin migration scripts (JSR-223), and in-memory
 * log and party-rules storages. main runs a bundle twice on one kernel (the second run skips what is applied), then
 * creates a protocol of the migrated sources and calls an action on it. Usage: MigrationHostKt [bundle-dir]
 */
package com.valrenia.stubs.migration

import com.valrenia.npl.lang.CompilerConfiguration
import com.valrenia.npl.lang.Loader
import com.valrenia.npl.lang.Migrate
import com.valrenia.npl.lang.MultiAgent
import com.valrenia.npl.lang.NumberValue
import com.valrenia.npl.lang.PartyValue
import com.valrenia.npl.lang.ProtoId
import com.valrenia.npl.lang.runtime.SessionConfiguration
import com.valrenia.npl.migration.NPLMigrationLog
import com.valrenia.npl.migration.NPLMigrationLogEntry
import com.valrenia.npl.migration.NPLMigrationLogState
import com.valrenia.npl.migration.NPLMigrationResult
import com.valrenia.npl.migration.NPLMigrationService
import com.valrenia.npl.migration.config.NPLMigrationRunnerConfiguration
import com.valrenia.npl.migration.engine.EngineFacade
import com.valrenia.npl.party.assignment.models.PartyAssignments
import com.valrenia.platform.migration.Migrator
import com.valrenia.platform.migration.dsl.MigrationSuccess
import com.valrenia.platform.migration.dsl.SourceBundle
import com.valrenia.platform.migration.dsl.emptyMigrationSuccess
import com.valrenia.platform.storage.NPLMigrationLogStorage
import com.valrenia.platform.storage.PartyAssignmentRulesStorage
import com.valrenia.platform.storage.Transaction
import com.valrenia.platform.storage.nonpersistent.MemoryKernel
import com.valrenia.platform.storage.nonpersistent.MemoryTransaction
import com.valrenia.platform.storage.nonpersistent.provisionCompiledSources
import java.io.File
import java.time.Instant
import java.util.UUID
import javax.script.ScriptEngineManager
import org.apache.commons.vfs2.VFS

class StubMigrator(private val kernel: MemoryKernel) : Migrator {
    override fun provision(tx: Transaction, sourceBundle: SourceBundle): MigrationSuccess {
        val compiled = Loader(CompilerConfiguration(tag = sourceBundle.tag)).loadPackages(sourceBundle.sources).throwOnError()
        val command = Migrate(kernel.time, emptyList(), "provision ${sourceBundle.tag}")
        provisionCompiledSources(kernel, tx, command, sourceBundle.sources, compiled, isMigration = true)
        return MigrationSuccess(command.id, hasUserDefinedEntries = compiled.prototypes.fromSources.isNotEmpty())
    }

    override fun migrate(tx: Transaction, sourceBundle: SourceBundle?, scripts: List<String>): MigrationSuccess {
        val success = sourceBundle?.let { provision(tx, it) } ?: emptyMigrationSuccess
        if (scripts.isNotEmpty()) {
            // Scripts are evaluated by a plain JSR-223 engine with no binding to tx, whereas
            // Migrator.migrate is documented to run them in tx.
            val engine = ScriptEngineManager().getEngineByExtension("kts")
            scripts.forEach { engine.eval(it) }
        }
        return success
    }
}

/** The migration log tables; a run's changes reach them when its storage commits. */
class MigrationLogTables {
    var logs: Map<UUID, NPLMigrationLog> = emptyMap()
    var entries: Map<UUID, List<NPLMigrationLogEntry>> = emptyMap()
}

class MemoryMigrationLogStorage(private val tables: MigrationLogTables) : NPLMigrationLogStorage {
    private val logs = LinkedHashMap(tables.logs)
    private val entries = tables.entries.mapValuesTo(LinkedHashMap()) { it.value.toMutableList() }

    /**
     * No lock is taken here, although the NPLMigrationLogStorage contract has startMigrationLock
     * begin the run's own transaction.
     */
    override fun startMigrationLock() {}

    override fun commit() {
        tables.logs = logs.toMap()
        tables.entries = entries.mapValues { it.value.toList() }
    }

    /**
     * Rollback does nothing in this stub; the shared tables stay unchanged only because commit
     * alone copies the local maps into them.
     */
    override fun rollback() {}

    override fun insert(log: NPLMigrationLog): Boolean = logs.putIfAbsent(log.id, log) == null

    override fun updateState(logId: UUID, state: NPLMigrationLogState) {
        logs.computeIfPresent(logId) { _, log -> log.copy(state = state) }
    }

    override fun insertEntries(logId: UUID, entry: NPLMigrationLogEntry) {
        entries.getOrPut(logId) { mutableListOf() } += entry
    }

    override fun updateEntries(logId: UUID, result: NPLMigrationResult, changeId: String) {
        entries[logId]?.replaceAll {
            if (it.changeId == changeId && it.executionResult == null) it.copy(executionResult = result, executionEnd = Instant.now()) else it
        }
    }

    override fun selectEntriesByLogId(logId: UUID): List<NPLMigrationLogEntry> = entries[logId].orEmpty().toList()

    override fun selectAll(): List<NPLMigrationLog> = logs.values.toList()

    override fun selectById(logId: UUID): NPLMigrationLog? = logs[logId]

    override fun selectByNotState(state: NPLMigrationLogState): List<NPLMigrationLog> = logs.values.filter { it.state != state }

    override fun selectMaxExecutionOrderByLogId(logId: UUID): Int = entries[logId].orEmpty().maxOfOrNull { it.order } ?: 0
}

/**
 * Every method ignores its Transaction, so truncations and inserts take effect at once and survive
 * a rollback, unlike writes made through a Transaction.
 */
class MemoryPartyRulesStorage : PartyAssignmentRulesStorage {
    private var rules = PartyAssignments()

    override fun truncate(tx: Transaction) {
        rules = PartyAssignments()
    }

    override fun insert(tx: Transaction, rules: PartyAssignments) {
        this.rules = PartyAssignments(this.rules.ruleSet + rules.ruleSet)
    }

    override fun selectPartyAssignments(tx: Transaction): PartyAssignments = rules
}

fun main(args: Array<String>) {
    val bundle = VFS.getManager().toFileObject(File(args.firstOrNull() ?: "examples/migration-bundle").absoluteFile)
    val kernel = MemoryKernel()
    val tables = MigrationLogTables()
    val service =
        NPLMigrationService.create(kernel, SessionConfiguration(), StubMigrator(kernel), MemoryPartyRulesStorage()) {
            MemoryMigrationLogStorage(tables)
        }
    val config = NPLMigrationRunnerConfiguration(bundle, platformVersion = "1.0.0")
    repeat(2) {
        val tx = MemoryTransaction()
        service.run(tx, config)
        tx.commit()
    }

    val tx = MemoryTransaction()
    val facade = EngineFacade(kernel, SessionConfiguration(), MultiAgent.SYSTEM)
    val iou = facade.createProtocol(tx, ProtoId.parse("/bank-v2?/demo/Iou"), listOf(PartyValue("issuer"), PartyValue("payee")), listOf(NumberValue(100)))
    facade.selectAction(tx, iou.id, actionName = "pay", arguments = listOf(NumberValue(30)), party = PartyValue("issuer"))
    tx.commit()
    val iouValue = facade.getProtocolStateById(MemoryTransaction(), iou.id)!!.value
    println("Iou after pay(30): amount ${iouValue.frame.load("amount")}, state ${iouValue.state.name}")
}
