/*
 * Compile error with code 18, raised when code binds to a state.
 */
package com.valrenia.npl.lang

class BindingToStateErrorException(
    val stateName: String,
    sourceInfo: SourceInfo,
) : CompileErrorException(18, "Illegally trying to bind to state '$stateName'", sourceInfo)
