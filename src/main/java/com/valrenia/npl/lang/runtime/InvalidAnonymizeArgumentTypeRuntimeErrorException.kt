/*
 * Reports a proposed value whose type mismatches a protocol field's declared type, quoting
 * protocol, field and both types.
 */
package com.valrenia.npl.lang.runtime

import com.valrenia.npl.lang.ProtocolId

class InvalidAnonymizeArgumentTypeRuntimeErrorException(
    protocolId: ProtocolId,
    fieldName: String,
    fieldType: String,
    argumentType: String,
) : RuntimeErrorException(
    57,
    "Protocol `$protocolId` field `$fieldName` of type `$fieldType` does not match the proposed value type `$argumentType`",
)
