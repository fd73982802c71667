/*
 * Runtime error with a fixed, argument-free message stating that an optional is empty.
 */
package com.valrenia.npl.lang.runtime

class EmptyOptionalRuntimeErrorException : RuntimeErrorException(
    27, "Optional is empty"
)
