/*
 * Compile error 61, its message built by Error.duplicateGuardMessage from msg.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class DuplicateGuardMessageErrorException(msg: String, sourceInfo: SourceInfo) :
    CompileErrorException(61, Error.duplicateGuardMessage(msg), sourceInfo)
