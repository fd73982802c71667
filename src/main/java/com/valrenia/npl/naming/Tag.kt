/*
 * Wraps a validated tag string that can only be created through parse, so every instance has
 * passed the init check. That check rejects blank text and any character other than letters,
 * digits, '-', '_' and '.'. parseForProvisioning turns null or blank input into no tag, then
 * refuses a missing tag when the migration enforce-tag feature flag is on.
 */
package com.valrenia.npl.naming

import com.valrenia.platform.featureflags.FeatureFlags
import com.valrenia.platform.featureflags.Features

@JvmInline
value class Tag private constructor(private val value: String) {
    init {
        checkTag(value)
    }

    private fun checkTag(tag: String) {
        require(tag.isNotBlank()) { "Tag '$tag' must not be empty or blank" }
        val invalidChars = invalidChars(tag)
        require(invalidChars.isEmpty()) {
            "Tag '$tag' must not contain unsupported characters: ${
                invalidChars.joinToString(
                    ", ",
                ) { "'$it'" }
            }."
        }
    }

    private fun invalidChars(tag: String): List<Char> {
        val allowedSpecialChars = listOf('-', '_', '.')
        // Each offending character is listed once, e.g. "a b!b!" reports ' ' and '!'.
        return tag.filterNot { it.isLetterOrDigit() || it in allowedSpecialChars }.toCharArray().distinct()
    }

    private fun containsAtMostOneDash(tag: String): Boolean {
        val dashCount = tag.count { it == '-' }
        return dashCount <= 1
    }

    /**
     * The raw value is what gets embedded when a type ID is tagged.
     */
    override fun toString(): String = value

    companion object {
        fun parse(tag: String): Tag = Tag(tag)

        /**
         * Parses a tag string, returning null for a null or blank tag.
         * The strictness of the check depends on the feature flags.
         */
        fun parseForProvisioning(tag: String?): Tag? {
            // Blank input becomes null here instead of reaching parse, which would throw.
            val parsedTagOrNull = if (tag.isNullOrBlank()) {
                null
            } else {
                parse(tag)
            }

            parsedTagOrNull.checkEnforceTag()

            return parsedTagOrNull
        }

        fun Tag?.checkEnforceTag() {
            if (FeatureFlags.hasFeature(Features.FEATURE_MIGRATION_ENFORCE_TAG)) {
                // Throws IllegalArgumentException only while the flag is enabled.
                require(this != null) { "Tag must be provided" }
            }
        }
    }
}
