/*
 * Records one executed migration change: which change and changeset it belongs to, its position
 * and order, its outcome, the platform version and its timing.
 */
package com.valrenia.npl.migration

import java.time.Instant

data class NPLMigrationLogEntry(
    val changeId: String,
    val changeIndex: Int,
    val changeTotal: Int,
    val changeSetName: String,
    val changeType: String,
    val entryFile: String,
    val order: Int,
    val executionResult: NPLMigrationResult?,
    val platformVersion: String,
    val executionStart: Instant = Instant.now(),
    val executionEnd: Instant? = null,
) {
    /**
     * Builds an entry whose execution has not yet ended, so executionEnd is always null; the
     * parameters named result and start fill executionResult and executionStart, so callers can
     * use those shorter names.
     */
    constructor(
        changeId: String,
        changeIndex: Int,
        changeTotal: Int,
        changeSetName: String,
        changeType: String,
        entryFile: String,
        order: Int,
        result: NPLMigrationResult?,
        platformVersion: String,
        start: Instant = Instant.now(),
    ) : this(
        changeId,
        changeIndex,
        changeTotal,
        changeSetName,
        changeType,
        entryFile,
        order,
        result,
        platformVersion,
        start,
        null,
    )
}
