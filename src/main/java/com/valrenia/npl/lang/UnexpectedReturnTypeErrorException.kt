/*
 * Raises a compile error when a returned type differs from the expected one, keeping both type
 * names as properties.
 */
package com.valrenia.npl.lang

class UnexpectedReturnTypeErrorException(val actualType: String, val expectedType: String, sourceInfo: SourceInfo) :
    CompileErrorException(14, Error.unexpectedReturnType(expectedType, actualType), sourceInfo)
