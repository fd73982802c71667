package com.valrenia.npl.lang

/**
 * Compile error for an illegal protocol function call at a source location.
 */
class IllegalProtocolFunctionCallErrorException(sourceInfo: SourceInfo) : CompileErrorException(10, Error.illegalProtocolFunctionCall(), sourceInfo)
