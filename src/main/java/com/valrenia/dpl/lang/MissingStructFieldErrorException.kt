/*
 * Compile error with code 50 whose message names the struct field that must be initialised at this
 * source position.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class MissingStructFieldErrorException(
    val name: String,
    sourceInfo: SourceInfo,
) : CompileErrorException(
        errorCode = 50,
        message = "Struct field '$name' must be initialised here",
        sourceInfo = sourceInfo,
    )
