/*
 * Public compile error with code 27, its message from Error.selectOnNonProtocol; it exposes the
 * action name and receiver type.
 */
package com.valrenia.npl.lang

public class SelectOnNonProtocolErrorException(
    public val actionName: String,
    public val receiverType: String,
    sourceInfo: SourceInfo,
) : CompileErrorException(
        27,
        Error.selectOnNonProtocol(actionName, receiverType),
        sourceInfo,
    )
