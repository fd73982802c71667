/*
 * Compile error 3, raised when a referenced member name is not known.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class NoSuchMemberErrorException(val memberName: String, sourceInfo: SourceInfo) :
    CompileErrorException(3, "Unknown member '$memberName'", sourceInfo)
