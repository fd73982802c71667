/*
 * Compile error with code 36 that keeps the offending type name for its Error.notAProtocol
 * message.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class ProtocolInstantiationErrorException(
    val actualType: String,
    sourceInfo: SourceInfo,
) : CompileErrorException(
    errorType = 36, message = Error.notAProtocol(actualType),
    info = sourceInfo,
)
