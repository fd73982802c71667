/*
 * Locates the one `migration.yml` descriptor inside the migration bundle while the object is
 * built, and takes its parent directory as the migration base. Every configuration that exists
 * therefore has both values set. A missing bundle, a missing descriptor or more than one
 * descriptor all throw during construction.
 */
package com.valrenia.npl.migration.config

import com.valrenia.npl.migration.exceptions.NPLMigrationException
import org.apache.commons.vfs2.FileObject
import org.apache.commons.vfs2.PatternFileSelector

data class NPLMigrationRunnerConfiguration(
    val migrationBundle: FileObject,
    val platformVersion: String,
    val runOnly: String = "",
) {
    companion object {
        /**
         * Matches any path ending in `/migration.yml` at any depth under the bundle, so
         * `bundle/x/y/migration.yml` counts as a match.
         */
        private val DEFAULT_DESCRIPTOR_NAME_PATTERN = PatternFileSelector(".*\\/migration\\.yml")
    }

    val configFile: FileObject
    val migrationBase: FileObject

    init {
        if (migrationBundle.exists()) {
            val m = migrationBundle.findFiles(DEFAULT_DESCRIPTOR_NAME_PATTERN)
            configFile = validateAndReturnSingle(m)
            migrationBase = configFile.parent
        } else {
            throw NPLMigrationException.ConfigurationNotFoundException("Specified Migration directory does not exist - ${migrationBundle.publicURIString}.")
        }
    }

    /**
     * No match throws NoDescriptorFoundException. Two matches, such as `a/migration.yml` and
     * `b/migration.yml`, throw ConfigurationException and list every match. Only exactly one match
     * is returned.
     */
    private fun validateAndReturnSingle(objects: Array<FileObject>): FileObject {
        if (objects.isEmpty()) {
            throw NPLMigrationException.NoDescriptorFoundException(
                "Could not locate `migration.yml` in ${migrationBundle.publicURIString} or any of its subdirectories.",
            )
        } else if (objects.size > 1) {
            throw NPLMigrationException.ConfigurationException(
                "Multiple configuration files were located: ${objects.joinToString { it.publicURIString }}.",
            )
        }
        return objects.single()
    }
}
