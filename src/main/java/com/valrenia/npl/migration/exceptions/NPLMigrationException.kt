/*
 * Defines a sealed hierarchy of unchecked exceptions for the migration code, grouped into core
 * failures, changeset definition errors and descriptor validation errors, so callers can catch a
 * whole group through its sealed parent. Each case fixes its own message text, and the data
 * classes expose the offending values as properties. FileNotFoundException builds its message in a
 * companion helper that cleans every path with NPLMigrationPathUtils.cleanPathForError and then
 * picks one of three wordings.
 */
package com.valrenia.npl.migration.exceptions

import com.valrenia.npl.migration.NPLMigrationLogState
import com.valrenia.npl.migration.util.NPLMigrationPathUtils

sealed class NPLMigrationException : RuntimeException {
    /**
     * Both constructors are private, so only the classes nested here can extend the root; each
     * passes either a message alone or a message with a cause.
     */
    private constructor(message: String) : super(message)

    private constructor(message: String, cause: Throwable?) : super(message, cause)

    // core exceptions
    data class NoSuchItemException(override val message: String) : NPLMigrationException(message)

    /**
     * The message is fixed text and the cause may be null.
     */
    data class ConcurrentMigrationException(override val cause: Throwable?) : NPLMigrationException(
        "Could not initiate migration," +
            " another migration is in progress",
        cause,
    )

    /**
     * The message embeds cause.message, which renders as "null" when the cause carries no message.
     */
    data class YamlParseException(override val cause: Throwable) : NPLMigrationException("Failed to parse YAML: ${cause.message}", cause)

    data class ConfigurationNotFoundException(override val message: String) : NPLMigrationException(message)

    data class ConfigurationException(override val message: String) : NPLMigrationException(message)

    data class NoDescriptorFoundException(override val message: String) : NPLMigrationException(message)

    data class MigrationException(override val message: String) : NPLMigrationException(message)

    data class NPLMigrationLogException(override val message: String, override val cause: Throwable? = null) : NPLMigrationException(message, cause)

    // descriptor definition exceptions
    sealed class ChangeDefinitionException(override val message: String) : NPLMigrationException(message)

    /**
     * This has no properties because its message never varies.
     */
    class InvalidSystemUnderAuditNameException : ChangeDefinitionException("The systemUnderAudit property contains illegal characters")

    data class InvalidChangesetNameException(val name: String) : ChangeDefinitionException("This change set name contains illegal characters: $name")

    class DuplicateChangesetNameException : ChangeDefinitionException("Change set names must be unique")

    // descriptor validation exceptions
    sealed class DescriptorValidationException(override val message: String, override val cause: Throwable? = null) : NPLMigrationException(message, cause)

    /**
     * A null value yields the message "Invalid value for reset: null".
     */
    data class InvalidResetValueException(val value: String?) : DescriptorValidationException("Invalid value for reset: $value")

    class InvalidResetPositionException : DescriptorValidationException("Reset must be the first change in a changeset")

    data class MissingMigrationsException(override val message: String) : DescriptorValidationException(message)

    data class FileNotFoundException(
        val filename: String,
        val migrationYmlPath: String? = null,
        val searchedPaths: List<String> = emptyList(),
    ) : DescriptorValidationException(
        buildMessage(filename, migrationYmlPath, searchedPaths),
    ) {
        companion object {
            private fun buildMessage(
                filename: String,
                migrationYmlPath: String?,
                searchedPaths: List<String>,
            ): String {
                val cleanFilename = NPLMigrationPathUtils.cleanPathForError(filename)
                val cleanMigrationYmlPath = migrationYmlPath?.let { NPLMigrationPathUtils.cleanPathForError(it) }
                val cleanSearchedPaths = searchedPaths.map { NPLMigrationPathUtils.cleanPathForError(it) }
                val searchedPathsStr = cleanSearchedPaths.joinToString(", ")

                // With migrationYmlPath "m.yml" and searchedPaths ["a", "b"], the first wording
                // reads "'m.yml' refers to 'a, b'", using the cleaned forms. When searchedPaths is
                // empty, the filename message is used even if migrationYmlPath is set. The
                // filename appears only in that last case.
                return if (cleanMigrationYmlPath != null && cleanSearchedPaths.isNotEmpty()) {
                    "The ZIP file is incorrect. '$cleanMigrationYmlPath' refers to '$searchedPathsStr' but the ZIP does not contain these directories."
                } else if (cleanSearchedPaths.isNotEmpty()) {
                    "The ZIP file is incorrect. Could not find '$searchedPathsStr' in the ZIP."
                } else {
                    "File not found: $cleanFilename"
                }
            }
        }
    }

    data class InvalidChangeDefinitionException(override val message: String) : DescriptorValidationException(message)

    /**
     * This extends the root directly, so a handler for DescriptorValidationException does not
     * catch it.
     */
    data class InvalidLogStateException(val current: NPLMigrationLogState, val expected: NPLMigrationLogState) :
        NPLMigrationException(
            "Unexpected log state: expected $expected but was $current",
        )
}
