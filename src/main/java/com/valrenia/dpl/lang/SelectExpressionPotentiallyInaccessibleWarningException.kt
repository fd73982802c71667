/*
 * Compile warning code 7, raised when an action calls another action that some states cannot
 * access; those state names are formatted into the message.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class SelectExpressionPotentiallyInaccessibleWarningException(
    val sourceSelect: String,
    val targetSelect: String,
    val statesWithoutAccess: Collection<String>,
    sourceInfo: SourceInfo,
) : CompileWarningException(
    7,
    "Action '$sourceSelect' calls '$targetSelect', but ${statesWithoutAccess.format()} cannot access it",
    sourceInfo = sourceInfo,
)
