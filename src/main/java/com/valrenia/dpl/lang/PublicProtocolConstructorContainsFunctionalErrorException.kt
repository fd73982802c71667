/*
 * Compile error whose message comes from Error.publicProtocolConstructorContainsFunctional, given
 * the protocol and parameter names.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class PublicProtocolConstructorContainsFunctionalErrorException(protocolName: String, parameterName: String, sourceInfo: SourceInfo) : CompileErrorException(
    74,
    Error.publicProtocolConstructorContainsFunctional(protocolName, parameterName),
    sourceInfo,
)
