/*
 * Code 58 error wrapping a JVM Error.
 */
package com.valrenia.npl.lang.runtime

class UnrecoverableRuntimeErrorException(cause: Error) :
    RuntimeErrorException(58, "An unrecoverable error has occurred: ${cause::class.java.simpleName}", cause)
