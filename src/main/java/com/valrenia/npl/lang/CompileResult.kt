/*
 * Sealed result of a compilation, carrying warnings and analyzer output; CompileSuccess and
 * CompileFailure implement it.
 */
package com.valrenia.npl.lang

import java.io.File

sealed class CompileResult(
    val warnings: List<CompileWarningException>,
    val stateAnalyzerOutput: Map<String, StateAnalyzerOutput>,
) {
    abstract fun throwOnError(): CompileSuccess

    abstract fun getPackageWarnings(
        sourceDirectory: File,
        sourceDependenciesDirectory: File?,
    ): List<CompileWarningException>
}
