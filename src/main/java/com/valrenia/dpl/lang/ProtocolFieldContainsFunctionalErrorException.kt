/*
 * Compile error with code 75, tied to a source location, whose message from
 * Error.protocolFieldContainsFunctional names the protocol and the field.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class ProtocolFieldContainsFunctionalErrorException(
    protocolName: String,
    fieldName: String,
    sourceInfo: SourceInfo,
) : CompileErrorException(
    errorType = 75, message = Error.protocolFieldContainsFunctional(protocolName, fieldName),
    info = sourceInfo,
)
