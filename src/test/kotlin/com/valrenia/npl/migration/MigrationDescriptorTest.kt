/*
 * Checks how migration descriptors and bundles are read, and which exception each kind of bad
 * input raises. A descriptor's text selects the format: a $schema key naming a v2 schema gives the
 * nested change layout, and the other descriptors here use the flat V1 layout with
 * systemUnderAudit. Bundles are temporary directories written by a helper and then wrapped as VFS
 * file objects for NPLMigrationRunnerConfiguration. The last test checks how NPL source
 * directories are found.
 */
package com.valrenia.npl.migration

import com.valrenia.npl.migration.config.NPLMigrationRunnerConfiguration
import com.valrenia.npl.migration.definition.ChangeDefinition
import com.valrenia.npl.migration.exceptions.NPLMigrationException
import com.valrenia.npl.migration.util.NPLMigrationFiles
import java.io.File
import java.nio.file.Files
import org.apache.commons.vfs2.VFS
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class MigrationDescriptorTest {
    /**
     * Writes each path and text pair under a new temporary directory, creating parent directories
     * as needed, and returns that directory.
     */
    private fun bundle(vararg files: Pair<String, String>): File =
        Files.createTempDirectory("bundle").toFile().also { dir ->
            files.forEach { (path, text) -> File(dir, path).apply { parentFile.mkdirs() }.writeText(text) }
        }

    private fun vfs(dir: File) = VFS.getManager().toFileObject(dir)

    @Test
    fun `the schema named by the descriptor picks the nested V2 format`() {
        val definition =
            ChangeDefinition.loadUnvalidated(
                """
                ${'$'}schema: https://example.invalid/schemas/migration-schema-v2.yml
                changesets:
                  - name: next-1
                    changes:
                      - migrate:
                          sources: [ npl ]
                          migrations: [ kotlin-script/a.kts ]
                          run-only: [ dev ]
                """.trimIndent(),
            )
        // The third argument is an empty string, because the descriptor names nothing for that
        // field.
        assertEquals(
            ChangeDefinition.Migrate(listOf("npl"), listOf("kotlin-script/a.kts"), "", listOf("dev")),
            definition.changesets.single().changes.single(),
        )
    }

    @Test
    fun `a V1 change with an unknown property fails with its own exception`() {
        assertThrows<NPLMigrationException.InvalidChangeDefinitionException> {
            // Under V1, migrate here is given dirs, which it does not accept. The specific
            // InvalidChangeDefinitionException is expected, not a general parse error.
            ChangeDefinition.loadUnvalidated("systemUnderAudit: bank\nchangesets:\n  - name: v1\n    changes:\n      - migrate:\n        dirs: npl\n")
        }
    }

    @Test
    fun `bad bundles fail with their migration exceptions`() {
        val descriptor = "systemUnderAudit: bank\nchangesets:\n  - name: v1\n    changes:\n      - migrate:\n        dir-list: npl\n"
        assertThrows<NPLMigrationException.ConfigurationException> {
            // Two migration.yml files in one bundle are refused when the configuration is built,
            // before any descriptor is loaded.
            NPLMigrationRunnerConfiguration(vfs(bundle("a/migration.yml" to descriptor, "b/migration.yml" to descriptor)), "1.0.0")
        }
        val config = NPLMigrationRunnerConfiguration(vfs(bundle("migration.yml" to descriptor)), "1.0.0")
        // The bundle holds only migration.yml, so the npl directory named by dir-list is not
        // there.
        assertThrows<NPLMigrationException.FileNotFoundException> { ChangeDefinition.load(config.migrationBase, config.configFile) }
        assertThrows<NPLMigrationException.InvalidChangesetNameException> {
            // Here load is given the descriptor text directly. Only the changeset name differs,
            // and a name containing a hyphen is refused.
            ChangeDefinition.load(config.migrationBase, descriptor.replace("name: v1", "name: v-1"))
        }
    }

    @Test
    fun `a sources directory without npl files is passed over while another one has some`() {
        val dir = bundle("a/a.npl" to "package a;\n", "b/notes.txt" to "")
        // Only directory a contains an .npl file. Directory b holds just a text file, so one
        // source set is found.
        assertEquals(1, NPLMigrationFiles.findNplSources(listOf(File(dir, "a").path, File(dir, "b").path)).size)
    }
}
