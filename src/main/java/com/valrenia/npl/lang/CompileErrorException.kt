/*
 * Compile errors, whose message puts E before the padded code, as in E0008.
 */
package com.valrenia.npl.lang

sealed class CompileErrorException(
    code: Int,
    messageText: String,
    sourceInfo: SourceInfo,
) : CompileException(code, messageText, sourceInfo) {
    override val message = "E${this.code}: $messageText"
}
