/*
 * Reports a failed assertion, giving its text and id; code 14.
 */
package com.valrenia.dpl.lang.runtime

class AssertionFailedRuntimeErrorException(val assertion: String, val id: String) :
    RuntimeErrorException(14, "Assertion '$assertion' failed ('$id')")
