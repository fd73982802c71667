/*
 * Compile warning whose message puts W before the padded code, so code 7 gives W0007.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

sealed class CompileWarningException(code: Int, messageText: String, sourceInfo: SourceInfo) :
    CompileException(code, messageText, sourceInfo) {
    override val message = "W${this.code}: $messageText"
}
