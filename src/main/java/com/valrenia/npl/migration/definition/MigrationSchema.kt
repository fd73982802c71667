/*
 * Resolves a schema reference to a known schema by file name, ignoring path and case; null or
 * unmatched input yields V1.
 */
package com.valrenia.npl.migration.definition

enum class MigrationSchema(
    val schemaRaw: String,
) {
    V1("migration-schema-v1.yml"),
    V2("migration-schema-v2.yml"),
    ;

    companion object {
        fun fromValue(value: String?): MigrationSchema {
            val normalized =
                value
                    ?.substringAfterLast('/')
                    ?.lowercase()
            // For example, "schemas/Migration-Schema-V2.YML" normalizes to
            // "migration-schema-v2.yml" and yields V2.
            return MigrationSchema.entries.firstOrNull { it.schemaRaw.lowercase() == normalized }
                ?: V1
        }
    }
}
