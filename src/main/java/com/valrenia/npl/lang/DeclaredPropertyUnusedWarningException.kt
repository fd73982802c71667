/*
 * Compile warning naming a declared property that is never used.
 */
package com.valrenia.npl.lang

class DeclaredPropertyUnusedWarningException(sourceInfo: SourceInfo, variable: String) :
    CompileWarningException(
        17,
        Warning.declaredPropertyUnused(variable),
        sourceInfo,
    )
