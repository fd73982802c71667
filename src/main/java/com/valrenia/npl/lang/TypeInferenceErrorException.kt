/*
 * Compile error with code 89, carrying the optional name and the source location.
 */
package com.valrenia.npl.lang

public class TypeInferenceErrorException(
    name: String? = null,
    sourceInfo: SourceInfo,
) : CompileErrorException(89, Error.typeInferenceError(name), sourceInfo)
