/*
 * Compile error 36 carrying a notAProtocol message for the given actual type.
 */
package com.valrenia.npl.lang

class ProtocolInstantiationErrorException(val actualType: String, sourceInfo: SourceInfo) : CompileErrorException(36, Error.notAProtocol(actualType), sourceInfo)
