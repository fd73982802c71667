/*
 * Reports a party count mismatch, keeping the expected and actual counts as properties.
 */
package com.valrenia.npl.lang.runtime

class PartyArityRuntimeErrorException(val expected: Int, val actual: Int) :
    RuntimeErrorException(24, "Argument error, expected $expected parties, but got $actual")
