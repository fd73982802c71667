/*
 * Compile error code 27, holding the action name and receiver type; its message comes from
 * Error.selectOnNonProtocol.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class SelectOnNonProtocolErrorException(val actionName: String, val receiverType: String, sourceInfo: SourceInfo) :
    CompileErrorException(27, Error.selectOnNonProtocol(actionName, receiverType), sourceInfo = sourceInfo)
