/*
 * Compile error 18 for an illegal binding to a named state, which it keeps as stateName.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class BindingToStateErrorException(
    val stateName: String,
    sourceInfo: SourceInfo,
) : CompileErrorException(
        18,
        "Illegally trying to bind to state '$stateName'",
        sourceInfo,
    )
