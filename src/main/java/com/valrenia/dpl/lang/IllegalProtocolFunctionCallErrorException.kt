package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

/**
 * ERROR: Functions may not call protocol-linked func. (Illegal attempt to invoke a protocol-linked func from within
 * another protocol-linked func or a non-protocol-linked func linked to an included protocol version)
 */
class IllegalProtocolFunctionCallErrorException(sourceInfo: SourceInfo) : CompileErrorException(
    10,
    Error.illegalProtocolFunctionCall(),
    sourceInfo
)
