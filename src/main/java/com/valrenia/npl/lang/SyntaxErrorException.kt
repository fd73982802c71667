/*
 * Reports a syntax error by adding the prefix "Syntax error: " to the message before passing it to
 * CompileErrorException.
 */
package com.valrenia.npl.lang

class SyntaxErrorException(message: String, sourceInfo: SourceInfo) :
    CompileErrorException(1, "Syntax error: $message", sourceInfo)
