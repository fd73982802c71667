/*
 * Models a migration descriptor read from YAML: a list of named changesets, each holding typed
 * changes, with an optional systemUnderAudit prefix and a "$schema" value. Loading happens in two
 * stages. loadUnvalidated parses the YAML and checks its structure: V1 naming rules, Reset
 * position, unique changeset names and deprecation warnings. load then walks the changesets
 * against the bundle to confirm that referenced directories and rules files exist. The FileObject
 * overload reads the file and passes its path along for error messages. tag prefixes changeset
 * names, so systemUnderAudit "bank" with changeset "v1" gives "bank-v1", and a null prefix gives
 * just "v1".
 */
package com.valrenia.npl.migration.definition

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.valrenia.npl.migration.exceptions.NPLMigrationException
import com.valrenia.npl.migration.util.NPLMigrationFiles
import com.valrenia.npl.migration.util.NPLMigrationPathUtils
import com.valrenia.npl.migration.util.NPLSourcePath
import com.valrenia.npl.naming.Tag
import mu.KotlinLogging
import org.apache.commons.vfs2.FileObject
import org.apache.commons.vfs2.VFS
import org.intellij.lang.annotations.Language

// The change-type keys a migration definition entry can carry; the deserializers pick the change
// kind by whichever key is present.
const val CHANGE_TYPE_RESET = "reset"
const val CHANGE_TYPE_MIGRATE = "migrate"

@Deprecated("Substituted with CHANGE_TYPE_MIGRATE")
const val CHANGE_TYPE_NPL_LOAD = "npl-load"
const val CHANGE_TYPE_NPL_RUN = "npl-run"

@Deprecated("Substituted with CHANGE_TYPE_MIGRATE")
const val CHANGE_TYPE_MIGRATION_RUNNER = "migration-runner"

/**
 * The main structure of the database migration.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class ChangeDefinition(
    /**
     * The systemUnderAudit name, used as prefix for changesets
     */
    @JsonProperty("systemUnderAudit")
    val systemUnderAudit: String? = null,

    /**
     * List of changesets to execute
     */
    @JsonProperty("changesets")
    val changesets: List<ChangeSet> = emptyList(),

    @JsonProperty("\$schema")
    private val schemaRaw: String? = null,
) {
    /**
     * Worked out once at construction from the raw "$schema" value; the loaders use it to decide
     * which structural rules apply and how directories are derived.
     */
    val schema: MigrationSchema = MigrationSchema.fromValue(schemaRaw)

    /**
     * Get the migration tag for change-set with the systemUnderAudit prefix when applicable.
     */
    fun tag(changeSet: ChangeSet): Tag = Tag.parse(
        systemUnderAudit?.let { "$it-" }.orEmpty() + changeSet.name,
    )

    /**
     * A changeset going from one state to another
     */
    data class ChangeSet(
        val name: String = "",
        val changes: List<Change> = emptyList(),
    ) {
        // Only an enabled Reset counts, so a disabled Reset does not stop load's backward
        // validation scan.
        fun hasReset() = changes.any { it is Reset && it.enabled }
    }

    /**
     * A top-level change to apply to the database
     */
    sealed class Change(
        val type: String,
    ) {
        /**
         * When defined, indicates that a change should only be run by the specified targets.
         */
        abstract val runOnly: List<String>

        /**
         * An empty runOnly means every target runs the change; runOnly ["dev"] runs it for "dev"
         * only.
         */
        fun shouldRun(target: String) = runOnly.isEmpty() || runOnly.contains(target)
    }

    /**
     * Resets the entire database configured to the execution environment
     */
    data class Reset(
        val enabled: Boolean,
    ) : Change("reset") {
        /**
         * Fixed empty, so shouldRun is always true for a Reset.
         */
        override val runOnly: List<String> = emptyList()
    }

    /**
     * A general migration.
     */
    data class Migrate(
        val dirList: List<String>,
        val scripts: List<String>,
        val rules: String = "",
        override val runOnly: List<String> = emptyList(),
    ) : Change("migrate") {
        /**
         * Blank or whitespace-only rules count as unset, and load then skips the rules file check.
         */
        fun rulesInitialized(): Boolean = rules.isNotBlank()
    }

    /**
     * This change is deprecated.
     *
     * Runs an NPL migration script
     */
    @Deprecated("Substitute with Change.Migrate")
    data class NplLoad(
        val dirList: List<String>,
        override val runOnly: List<String> = emptyList(),
    ) : Change("npl-load")

    /**
     * Runs an NPL command relating to a protocol type
     */
    data class NplRun(
        val protocolTypeId: String,
        val action: String,
        val arguments: List<String> = emptyList(),
        override val runOnly: List<String> = emptyList(),
    ) : Change("npl-run")

    /**
     * This change is deprecated.
     *
     * Runs a Kotlin migration-runner
     */
    @Deprecated("Substitute with Change.Migrate")
    data class MigrationRunner(
        val migration: String,
        override val runOnly: List<String> = emptyList(),
    ) : Change("migration-runner")

    companion object {
        private val logger = KotlinLogging.logger {}

        /**
         * Unsafely load a change definition from YAML.
         */
        fun loadUnvalidated(
            yaml: String,
        ): ChangeDefinition {
            // Parsing comes first; every check below inspects the already-built object.
            val definition = MigrationDescriptorReader.read(yaml)

            // Structure validation for V1 schemas
            if (definition.schema == MigrationSchema.V1) {
                // These name and Reset-position rules apply only to V1 schemas; other schemas skip
                // straight to the duplicate check.
                if (!NPLSourcePath.isValidSystemUnderAudit(definition.systemUnderAudit)) {
                    throw NPLMigrationException.InvalidSystemUnderAuditNameException()
                }

                // Reports the first changeset, in file order, whose name fails the check.
                definition.changesets.firstOrNull { !NPLSourcePath.isValidChangeSetName(it.name) }?.let {
                    throw NPLMigrationException.InvalidChangesetNameException(it.name)
                }

                // Any Reset, enabled or not, must be the first change in its changeset; changes
                // [Migrate, Reset] fail because the Reset sits at index 1.
                definition.changesets.any { changeset ->
                    changeset.changes.withIndex().any { (index, change) -> change is Reset && index != 0 }
                }.let {
                    if (it) throw NPLMigrationException.InvalidResetPositionException()
                }
            }

            // Applies to every schema: names ["a", "b", "a"] collapse to a set of size 2 against 3
            // changesets and throw, and two unnamed changesets (both "") also collide.
            definition.changesets.map { it.name }.let { names ->
                if (names.toSet().size != definition.changesets.size) {
                    throw NPLMigrationException.DuplicateChangesetNameException()
                }
            }

            // Deprecated changes only log a warning; loading continues.
            if (definition.changesets.any { it.changes.any { change -> change is NplLoad } }) {
                logger.warn("The 'npl-load' change is deprecated. Please use 'migrate'")
            }

            if (definition.changesets.any { it.changes.any { change -> change is MigrationRunner } }) {
                logger.warn("The 'migration-runner' change is deprecated. Please use 'migrate'")
            }

            // Returned without touching the file system, so missing directories or rules files go
            // unnoticed here.
            return definition
        }

        /**
         * Load a change definition from YAML, with whatever validation the schema may require.
         *
         * @param bundle The root folder containing the directives at migration.yml
         * @param migrationYmlPath The path to migration.yml for error messages (VFS path)
         */
        fun load(
            bundle: FileObject,
            @Language("yaml") yaml: String,
            migrationYmlPath: String? = null,
        ): ChangeDefinition {
            // Structural errors are raised before any bundle access happens.
            val definition = loadUnvalidated(yaml)

            // Now validate additional details (requires bundle structure)
            // Extract ZIP paths for logging
            val zipPaths =
                try {
                    // The ZIP listing only feeds logging, so a failure is downgraded to a warning
                    // and an empty list instead of aborting the load.
                    NPLMigrationFiles.extractZipPaths(bundle)
                } catch (e: Exception) {
                    logger.warn(e) { "Failed to extract ZIP paths for logging" }
                    emptyList()
                }

            if (zipPaths.isNotEmpty()) {
                logger.info {
                    "ZIP file structure discovered: ${zipPaths.joinToString(", ")}"
                }
            }

            // Used only inside error messages; null when the caller gave no path.
            val migrationYmlCleanPath = migrationYmlPath?.let { NPLMigrationPathUtils.cleanPathForError(it) }

            // Validate from the newest changeset back to the most recent reset
            for (cs in definition.changesets.reversed()) {
                // Migrate changes check both their directories and, when set, their rules file.
                cs.changes.filterIsInstance<Migrate>().forEach { ch ->
                    validateDirectories(
                        ch.dirList,
                        bundle,
                        cs,
                        definition.schema,
                        migrationYmlCleanPath,
                    )
                    if (ch.rulesInitialized()) {
                        validateRulesDescriptorExists(
                            ch.rules,
                            bundle,
                            migrationYmlCleanPath,
                        )
                    }
                }
                // NplLoad has only directories to check; NplRun and MigrationRunner are never
                // checked against the bundle.
                cs.changes.filterIsInstance<NplLoad>().forEach { ch ->
                    validateDirectories(
                        ch.dirList,
                        bundle,
                        cs,
                        definition.schema,
                        migrationYmlCleanPath,
                    )
                }

                // Stops after the newest changeset with an enabled reset, so older ones are not
                // validated: for changesets [a, b(reset), c] the scan checks c then b and never
                // reaches a.
                if (cs.hasReset()) {
                    break
                }
            }

            return definition
        }

        fun load(
            bundle: FileObject,
            yaml: FileObject,
        ): ChangeDefinition {
            // The VFS name string serves as the error path and as migrationYmlPath for the
            // delegated load.
            val yamlPath = yaml.name.toString()

            // Fails when the file is absent or is not a regular file, such as a directory, and
            // names migration.yml as the expected path.
            if (!yaml.exists() || !yaml.isFile) {
                throw NPLMigrationException.FileNotFoundException(
                    filename = yamlPath,
                    migrationYmlPath = null,
                    searchedPaths = listOf("migration.yml"),
                )
            }

            // The whole file is read into memory and decoded as UTF-8 before parsing.
            val content = yaml.content.getString(Charsets.UTF_8)

            // Delegates to the string overload, so both entry points run the same structural and
            // bundle checks.
            return load(bundle, content, yamlPath)
        }

        /**
         * Directory names are turned into full paths by NPLMigrationFiles.derivePaths, which takes
         * the changeset and schema into account, and each one must exist.
         */
        private fun validateDirectories(
            directories: List<String>,
            bundle: FileObject,
            changeSet: ChangeSet,
            schema: MigrationSchema,
            migrationYmlPath: String?,
        ) {
            val derivedDirectories =
                NPLMigrationFiles.derivePaths(
                    bundle,
                    changeSet,
                    directories,
                    schema,
                )

            derivedDirectories.forEach { dirPath ->
                val dir = VFS.getManager().resolveFile(dirPath)
                // The first missing directory throws, so later directories in the list are not
                // checked.
                if (!dir.exists()) {
                    val cleanedPath = NPLMigrationPathUtils.cleanPathForError(dirPath)
                    throw NPLMigrationException.FileNotFoundException(
                        filename = dirPath,
                        migrationYmlPath = migrationYmlPath,
                        searchedPaths = listOf(cleanedPath),
                    )
                }
            }
        }

        /**
         * The rules path is taken relative to the bundle, whatever the schema.
         */
        private fun validateRulesDescriptorExists(
            rulesPathString: String,
            bundle: FileObject,
            migrationYmlPath: String?,
        ) {
            // The relative rules path is resolved against the bundle itself, through VFS.
            val rulesFile = bundle.resolveFile(rulesPathString)
            val rulesFilePath = rulesFile.name.toString()

            // Only existence is checked, so a directory at this path also passes.
            if (!rulesFile.exists()) {
                throw NPLMigrationException.FileNotFoundException(
                    filename = rulesFilePath,
                    migrationYmlPath = migrationYmlPath,
                    searchedPaths = listOf(rulesFilePath),
                )
            }
        }
    }
}
