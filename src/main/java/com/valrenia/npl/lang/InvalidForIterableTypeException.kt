package com.valrenia.npl.lang

/**
 * Compile error when a for loop iterates over an invalid type.
 */
class InvalidForIterableTypeException(providedType: String, sourceInfo: SourceInfo) : CompileErrorException(90, Error.invalidForIterableType(providedType), sourceInfo)
