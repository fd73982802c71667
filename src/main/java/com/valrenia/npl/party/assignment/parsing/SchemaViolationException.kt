/*
 * Exception whose message text describes a violated schema rule.
 */
package com.valrenia.npl.party.assignment.parsing

data class SchemaViolationException(override val message: String) : Exception()
