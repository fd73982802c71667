/*
 * Code 46 error naming a function that cannot be found.
 */
package com.valrenia.npl.lang.runtime

class UnknownFunctionRuntimeErrorException(val function: String):
    RuntimeErrorException(46, "No such function '$function'")
