/*
 * Checks change set names and system-under-audit names against one character whitelist, and
 * rejects null or empty input because the pattern needs at least one character.
 */
package com.valrenia.npl.migration.util

object NPLSourcePath {
    private const val validSUAFieldPattern = "^[a-zA-Z._\\d\\p{Alpha}\\p{Lo}]+$"
    private const val validChangeSetFieldPattern = "^[a-zA-Z._\\d\\p{Alpha}\\p{Lo}]+$"

    fun isValidChangeSetName(csn: String?): Boolean = csn != null && validChangeSetFieldPattern.toRegex().matches(csn)

    fun isValidSystemUnderAudit(sua: String?): Boolean = sua != null && validSUAFieldPattern.toRegex().matches(sua)
}
