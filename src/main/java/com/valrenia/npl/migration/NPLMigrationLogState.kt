/*
 * Lists the lifecycle states a migration log can be in.
 */
package com.valrenia.npl.migration

enum class NPLMigrationLogState {
    UNKNOWN,
    SETUP,
    OPENED,
    RUNNING,
    PAUSED,
    CLOSED,
}
