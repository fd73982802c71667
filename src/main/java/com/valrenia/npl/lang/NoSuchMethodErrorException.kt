/*
 * Compile error raised when a method name does not exist on the named receiver type.
 */
package com.valrenia.npl.lang

class NoSuchMethodErrorException(
    val methodName: String,
    val receiverName: String,
    sourceInfo: SourceInfo,
) : CompileErrorException(
        9,
        "Method '$methodName' does not exist on type '$receiverName'",
        sourceInfo,
    )
