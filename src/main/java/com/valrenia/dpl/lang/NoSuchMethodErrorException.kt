/*
 * Compile error 9, naming a method that is missing on the given receiver type.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class NoSuchMethodErrorException(val methodName: String, val receiverName: String, sourceInfo: SourceInfo) :
    CompileErrorException(9, "Method '$methodName' does not exist on type '$receiverName'", sourceInfo)
