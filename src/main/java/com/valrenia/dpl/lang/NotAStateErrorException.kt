/*
 * Compile error 23, for a name used as a state whose actual type is something else.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class NotAStateErrorException(val name: String, val actualType: String, sourceInfo: SourceInfo) :
    CompileErrorException(23, Error.notAState(name, actualType), sourceInfo)
