package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

/**
 * Warning code 9 is fixed here, so callers supply only the source position.
 */
class ExpressionResultUnusedWarningException(sourceInfo: SourceInfo) :
    CompileWarningException(
        9,
        "Statement with no effect",
        sourceInfo,
    )
