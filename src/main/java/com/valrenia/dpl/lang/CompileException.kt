/*
 * Base for compile errors and warnings, holding a code, message text and source position.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

sealed class CompileException(code: Int, val messageText: String, val sourceInfo: SourceInfo) : RuntimeException() {
    /**
     * Pads the code to four digits, so 8 becomes 0008.
     */
    val code = code.toString().padStart(4, '0')
    val line by lazy { sourceInfo.line }
    val column by lazy { sourceInfo.column }

    val description by lazy {
        "Error in '${sourceInfo.source.location}' " +
            "at line $line, column $column: $message"
    }
}
