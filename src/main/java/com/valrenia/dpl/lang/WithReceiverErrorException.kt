/*
 * Compile error naming the actual receiver type, with its message from the withOnNonStruct helper.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class WithReceiverErrorException(val actualType: String, sourceInfo: SourceInfo) :
    CompileErrorException(37, Error.withOnNonStruct(actualType), sourceInfo)
