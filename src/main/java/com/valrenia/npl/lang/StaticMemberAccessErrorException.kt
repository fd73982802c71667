/*
 * Compile error with code 94, reporting a static member access on the given name.
 */
package com.valrenia.npl.lang

class StaticMemberAccessErrorException(val name: String, sourceInfo: SourceInfo) :
    CompileErrorException(code = 94, Error.staticMemberAccess(name), sourceInfo)
