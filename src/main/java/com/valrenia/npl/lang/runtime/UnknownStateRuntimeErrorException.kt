/*
 * Code 2 error naming a state that the protocol does not know.
 */
package com.valrenia.npl.lang.runtime

class UnknownStateRuntimeErrorException(name: String) : RuntimeErrorException(2, "Unknown state '$name'")
