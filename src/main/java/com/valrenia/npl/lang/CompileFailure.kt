/*
 * Holds a failed compilation: its compile errors plus any warnings and state analyzer output
 * passed through to CompileResult.
 */
package com.valrenia.npl.lang

import java.io.File

class CompileFailure(
    val errors: List<CompileErrorException>,
    warnings: List<CompileWarningException> = emptyList(),
    stateAnalyzerOutput: Map<String, StateAnalyzerOutput> = emptyMap(),
) : CompileResult(warnings, stateAnalyzerOutput) {
    /**
     * Only the first error is thrown, and the others stay reachable only through errors.
     */
    override fun throwOnError(): Nothing {
        throw errors.first()
    }

    /**
     * A failed compile reports no package location warnings, whatever directories are passed.
     */
    override fun getPackageWarnings(
        sourceDirectory: File,
        sourceDependenciesDirectory: File?,
    ): List<CompileWarningException> = emptyList()
}
