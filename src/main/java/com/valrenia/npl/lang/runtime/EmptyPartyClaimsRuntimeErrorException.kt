/*
 * Runtime error with a fixed, argument-free message stating that party claims should not be empty.
 */
package com.valrenia.npl.lang.runtime

class EmptyPartyClaimsRuntimeErrorException : RuntimeErrorException(
    53, "Claims should not be empty"
)
