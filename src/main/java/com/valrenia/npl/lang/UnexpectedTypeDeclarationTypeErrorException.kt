/*
 * Raises a compile error naming a type that a type declaration does not accept.
 */
package com.valrenia.npl.lang

class UnexpectedTypeDeclarationTypeErrorException(type: String, sourceInfo: SourceInfo) :
    CompileErrorException(91, Error.unexpectedType(type), sourceInfo)
