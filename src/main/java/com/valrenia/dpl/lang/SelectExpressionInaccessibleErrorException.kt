/*
 * Compile error code 49, raised when an action calls another action that no state can access.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class SelectExpressionInaccessibleErrorException(
    val sourceSelect: String,
    val targetSelect: String,
    sourceInfo: SourceInfo,
) : CompileErrorException(
    49,
    "Action '$sourceSelect' attempts to call '$targetSelect', but no states can access it",
    sourceInfo = sourceInfo,
)
