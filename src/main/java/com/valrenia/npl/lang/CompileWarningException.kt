/*
 * Compile warnings, whose message puts W before the padded code, as in W0008.
 */
package com.valrenia.npl.lang

sealed class CompileWarningException(
    code: Int,
    messageText: String,
    sourceInfo: SourceInfo,
) : CompileException(code, messageText, sourceInfo) {
    override val message = "W${this.code}: $messageText"
}
