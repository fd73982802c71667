/*
 * Raises a compile error naming a variable reported as uninitialized; the name stays readable.
 */
package com.valrenia.npl.lang

class UninitializedVariableException(val name: String, sourceInfo: SourceInfo) :
    CompileErrorException(93, Error.uninitializedVariable(name), sourceInfo)
