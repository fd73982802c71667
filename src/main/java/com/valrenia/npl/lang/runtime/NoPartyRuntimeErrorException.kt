/*
 * Reports an access token carrying no designated parties; it takes no arguments.
 */
package com.valrenia.npl.lang.runtime

class NoPartyRuntimeErrorException : RuntimeErrorException(42, "Access token has no designated parties")
