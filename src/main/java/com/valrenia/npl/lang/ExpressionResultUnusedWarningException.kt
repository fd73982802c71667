/*
 * Compile warning with code 9 that flags a statement with no effect at sourceInfo.
 */
package com.valrenia.npl.lang

class ExpressionResultUnusedWarningException(sourceInfo: SourceInfo) :
    CompileWarningException(
        9,
        "Statement with no effect",
        sourceInfo,
    )
