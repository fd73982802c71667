/*
 * Compile warning with code 7 for an action calling another that some states cannot access; those
 * states are formatted into the message.
 */
package com.valrenia.npl.lang

class SelectExpressionPotentiallyInaccessibleWarningException(
    val sourceSelect: String,
    val targetSelect: String,
    val statesWithoutAccess: Collection<String>,
    sourceInfo: SourceInfo,
) : CompileWarningException(
        7,
        """Action '$sourceSelect' calls '$targetSelect', but ${format(statesWithoutAccess)} cannot access it""",
        sourceInfo,
    )
