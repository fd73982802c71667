/*
 * Compile error 85 for a parameter passed more than once; the message quotes its name.
 */
package com.valrenia.npl.lang

class DuplicateParameterErrorException(val name: String, sourceInfo: SourceInfo) : CompileErrorException(
    code = 85,
    messageText = "Parameter '$name' passed multiple times",
    sourceInfo = sourceInfo
)
