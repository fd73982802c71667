/*
 * Open base for party assignment failures, extending RuntimeException directly rather than
 * RuntimeErrorException.
 */
package com.valrenia.npl.lang.runtime

open class PartyAssignmentErrorException(message: String) : RuntimeException(message)
