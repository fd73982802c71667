/*
 * Compile error with code 49 for an action calling another that no state can access; both action
 * names stay readable.
 */
package com.valrenia.npl.lang

internal class SelectExpressionInaccessibleErrorException(
    val sourceSelect: String,
    val targetSelect: String,
    sourceInfo: SourceInfo,
) : CompileErrorException(
        49,
        """Action '$sourceSelect' attempts to call '$targetSelect', but no states can access it""",
        sourceInfo,
    )
