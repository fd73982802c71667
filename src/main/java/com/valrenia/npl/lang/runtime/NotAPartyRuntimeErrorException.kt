/*
 * Reports an argument, identified by index, that does not evaluate to a party.
 */
package com.valrenia.npl.lang.runtime

class NotAPartyRuntimeErrorException(argIdx: Int) :
    RuntimeErrorException(34, "Argument $argIdx does not evaluate to a party")
