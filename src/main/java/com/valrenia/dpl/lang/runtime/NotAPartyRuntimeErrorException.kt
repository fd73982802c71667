/*
 * Reports that the argument at argIdx does not evaluate to a party; code 34.
 */
package com.valrenia.dpl.lang.runtime

class NotAPartyRuntimeErrorException(val argIdx: Int) :
    RuntimeErrorException(34, "Argument $argIdx does not evaluate to a party")
