/*
 * Lists the outcomes an executed migration change can record.
 */
package com.valrenia.npl.migration

enum class NPLMigrationResult {
    SUCCESSFUL,
    UNSUCCESSFUL,
    FIXED
}
