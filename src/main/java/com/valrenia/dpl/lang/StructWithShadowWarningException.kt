/*
 * Compile warning with code 1, raised when a struct with-expression implicitly shadows the listed
 * names, which appear in its message.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

public class StructWithShadowWarningException(public val names: List<String>, sourceInfo: SourceInfo) :
    CompileWarningException(
        code = 1,
        messageText = "Struct with-expression references implicitly shadows ${names.format()}",
        sourceInfo = sourceInfo,
    )
