/*
 * Compile error with code 28, raised for invalid type parameters at a source location.
 */
package com.valrenia.npl.lang

class TypeParameterErrorException(
    sourceInfo: SourceInfo,
) : CompileErrorException(28, "Invalid type parameters", sourceInfo)
