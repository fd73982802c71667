/*
 * Reports a required party that was not supplied, naming it.
 */
package com.valrenia.npl.lang.runtime

class MissingPartyRuntimeErrorException(name: String) :
    RuntimeErrorException(60, "Missing required party '$name'")
