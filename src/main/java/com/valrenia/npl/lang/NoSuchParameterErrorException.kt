/*
 * Compile error raised when a referenced parameter name is unknown.
 */
package com.valrenia.npl.lang

class NoSuchParameterErrorException(
    parameterName: String,
    sourceInfo: SourceInfo,
) : CompileErrorException(
        86,
        "Unknown parameter '$parameterName'",
        sourceInfo,
    )
