/*
 * Compile diagnostics keep a code padded to four digits (43 gives "0043"), the text and the source
 * position.
 */
package com.valrenia.npl.lang

sealed class CompileException(code: Int, val messageText: String, val sourceInfo: SourceInfo) : RuntimeException() {
    val code = "$code".padStart(4, '0')

    val line: Int by lazy { sourceInfo.line }

    val column: Int by lazy { sourceInfo.column }

    /**
     * This is lazy, so it reads the message that subclasses override only after that message has
     * been initialised.
     */
    val description: String by lazy { "${sourceInfo.source.location.path}: ($line, $column) $message" }
}
