/*
 * Compile error 7, for a name that is used as a function but is not one.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class NotAFunctionErrorException(val functionName: String, sourceInfo: SourceInfo) :
    CompileErrorException(7, Error.notAFunction(functionName), sourceInfo)
