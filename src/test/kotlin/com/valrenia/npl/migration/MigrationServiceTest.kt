/*
 * Runs the example migration bundle through an NPL migration service that is backed by in-memory
 * storage. It then checks the change log, the stored party rules, and the migrated protocol. The
 * kernel, the log tables and the rules storage are fields shared by the service and by the
 * assertions. The log storage factory wraps the same tables, so entries written during a run can
 * be read back here. Each run happens in its own transaction, which is committed once the service
 * returns.
 */
package com.valrenia.npl.migration

import com.valrenia.npl.lang.MultiAgent
import com.valrenia.npl.lang.NumberValue
import com.valrenia.npl.lang.PartyValue
import com.valrenia.npl.lang.ProtoId
import com.valrenia.npl.lang.runtime.SessionConfiguration
import com.valrenia.npl.migration.config.NPLMigrationRunnerConfiguration
import com.valrenia.npl.migration.engine.EngineFacade
import com.valrenia.platform.storage.nonpersistent.MemoryKernel
import com.valrenia.platform.storage.nonpersistent.MemoryTransaction
import com.valrenia.stubs.migration.MemoryMigrationLogStorage
import com.valrenia.stubs.migration.MemoryPartyRulesStorage
import com.valrenia.stubs.migration.MigrationLogTables
import com.valrenia.stubs.migration.StubMigrator
import java.io.File
import java.nio.file.Files
import org.apache.commons.vfs2.VFS
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class MigrationServiceTest {
    private val kernel = MemoryKernel()
    private val tables = MigrationLogTables()
    private val rules = MemoryPartyRulesStorage()
    private val service =
        NPLMigrationService.create(kernel, SessionConfiguration(), StubMigrator(kernel), rules) { MemoryMigrationLogStorage(tables) }

    /**
     * Commit runs only if service.run returns; when it throws, the transaction is left
     * uncommitted.
     */
    private fun run(bundle: File) =
        MemoryTransaction().also { service.run(it, NPLMigrationRunnerConfiguration(VFS.getManager().toFileObject(bundle), "1.0.0")) }.commit()

    /**
     * The example is copied from a path relative to the working directory, so tests must run from
     * the project root. Working on a copy lets a test rewrite files without touching the example.
     */
    private fun example(): File =
        Files.createTempDirectory("bundle").toFile().also { File("examples/migration-bundle").copyRecursively(it) }

    @Test
    fun `the example bundle migrates once, stores its rules and runs on the migrated sources`() {
        val bundle = example()
        run(bundle)
        // The second run over the same bundle must not add log entries, as the next assertion
        // checks.
        run(bundle)

        val entries = tables.entries.values.flatten()
        // Exactly one entry per changeset, each named changeset::index::kind, shows that the
        // second run applied nothing again.
        assertEquals(listOf("v1::0::migrate", "v2::0::migrate"), entries.map { it.changeId })
        assertEquals(setOf(NPLMigrationResult.SUCCESSFUL), entries.map { it.executionResult }.toSet())
        assertEquals("/demo/Iou", rules.selectPartyAssignments(MemoryTransaction()).ruleSet.single().untaggedPrototypeId.toString())

        val tx = MemoryTransaction()
        val facade = EngineFacade(kernel, SessionConfiguration(), MultiAgent.SYSTEM)
        // The prototype is addressed under the bank-v2 tag, which the migration is expected to
        // have produced.
        val iou = facade.createProtocol(tx, ProtoId.parse("/bank-v2?/demo/Iou"), listOf(PartyValue("issuer"), PartyValue("payee")), listOf(NumberValue(100)))
        facade.selectAction(tx, iou.id, actionName = "pay", arguments = listOf(NumberValue(30)), party = PartyValue("issuer"))
        // Creating the protocol gives version 1, and the pay action raises it to 2.
        assertEquals(2L, facade.getProtocolStateById(tx, iou.id)?.version)
    }

    @Test
    fun `rules naming a party the protocol lacks stop the migration`() {
        val bundle = example()
        // The rules now name a party lender, which the protocol does not have.
        File(bundle, "rules/party-rules.yml").writeText("demo.Iou:\n  lender:\n    extract:\n      entity: [ party ]\n")
        assertThrows<IllegalArgumentException> { run(bundle) }
        // Failed validation leaves no migration log behind.
        assertEquals(emptyMap<Any, Any>(), tables.logs)
    }
}
