/*
 * Compile error 17, for a value bound to an incompatible type, with its message built by
 * Error.valueBindingTypeMismatch.
 */
package com.valrenia.npl.lang

class TypeCompatibilityErrorException(val actualType: String, val expectedType: String, sourceInfo: SourceInfo) :
    CompileErrorException(17, Error.valueBindingTypeMismatch(expectedType, actualType), sourceInfo)
