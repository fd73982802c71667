/*
 * Code 33 error reporting how many type parameters were received.
 */
package com.valrenia.npl.lang.runtime

class TypeArityRuntimeErrorException(val actual: Int):
    RuntimeErrorException(33, "Got $actual type parameters")
