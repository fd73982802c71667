/*
 * Compile error whose message puts E before the padded code, so code 18 gives E0018.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

sealed class CompileErrorException(code: Int, messageText: String, sourceInfo: SourceInfo) :
    CompileException(code, messageText, sourceInfo) {
    override val message = "E${this.code}: $messageText"
}
