/*
 * Compile error with code 7 whose message comes from Error.notAFunction for the given function
 * name.
 */
package com.valrenia.npl.lang

class NotAFunctionErrorException(val functionName: String, sourceInfo: SourceInfo) :
    CompileErrorException(7, Error.notAFunction(functionName), sourceInfo)
