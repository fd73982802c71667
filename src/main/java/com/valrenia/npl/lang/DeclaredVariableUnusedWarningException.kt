/*
 * Compile warning naming a declared variable that is never used.
 */
package com.valrenia.npl.lang

class DeclaredVariableUnusedWarningException(sourceInfo: SourceInfo, variable: String) :
    CompileWarningException(
        16,
        Warning.declaredVariableUnused(variable),
        sourceInfo,
    )
