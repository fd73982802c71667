/*
 * Raises a compile error naming a named argument reported as unknown.
 */
package com.valrenia.npl.lang

class UnknownNamedArgumentErrorException(val argumentName: String, sourceInfo: SourceInfo) :
    CompileErrorException(81, Error.unknownNamedArgument(argumentName), sourceInfo)
