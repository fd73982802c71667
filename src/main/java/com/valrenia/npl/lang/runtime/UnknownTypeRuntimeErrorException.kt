/*
 * Code 32 error for a type lookup by prototype id that fails.
 */
package com.valrenia.npl.lang.runtime

class UnknownTypeRuntimeErrorException(val prototypeId: String):
    RuntimeErrorException(32, "No such type '$prototypeId'")
