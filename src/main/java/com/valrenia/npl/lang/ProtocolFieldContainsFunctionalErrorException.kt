/*
 * Compile error with code 75, raised for a protocol field flagged as containing a functional; the
 * message is built from the protocol and field names.
 */
package com.valrenia.npl.lang

class ProtocolFieldContainsFunctionalErrorException(
    protocolName: String,
    fieldName: String,
    sourceInfo: SourceInfo,
) : CompileErrorException(
    code = 75,
    messageText = Error.protocolFieldContainsFunctional(protocolName, fieldName),
    sourceInfo = sourceInfo,
)
