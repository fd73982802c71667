/*
 * Reports a call given the wrong number of parties; code 24.
 */
package com.valrenia.dpl.lang.runtime

class PartyArityRuntimeErrorException(val expected: Int, val actual: Int) :
    RuntimeErrorException(24, "Argument error, expected $expected parties, but got $actual")
