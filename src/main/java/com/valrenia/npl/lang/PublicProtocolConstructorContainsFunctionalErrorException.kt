/*
 * Compile error with code 74, whose message names the protocol and its constructor parameter at
 * sourceInfo.
 */
package com.valrenia.npl.lang

class PublicProtocolConstructorContainsFunctionalErrorException(protocolName: String, parameterName: String, sourceInfo: SourceInfo) :
    CompileErrorException(
        74,
        Error.publicProtocolConstructorContainsFunctional(protocolName, parameterName),
        sourceInfo,
    )
