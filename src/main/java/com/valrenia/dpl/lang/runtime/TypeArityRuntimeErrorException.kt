/*
 * Reports a type-parameter count that the caller rejects; code 33.
 */
package com.valrenia.dpl.lang.runtime

class TypeArityRuntimeErrorException(val actual: Int) :
    RuntimeErrorException(33, "Got $actual type parameters")
