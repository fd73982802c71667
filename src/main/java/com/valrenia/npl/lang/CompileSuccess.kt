/*
 * Holds the output of a successful compilation: prototypes, the package of each source file,
 * debugger data and optional entries. It also checks whether each file lies where its package name
 * says it should. For each file, a warning is raised when its URL path does not equal the source
 * directory, or the dependency directory if one is given, joined to the untagged package name.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.naming.TaggerUtils
import java.io.File
import java.net.URL

class CompileSuccess(
    val prototypes: Prototypes,
    val urlToPackageFile: Map<URL, String>,
    val debugger: Debugger,
    stateAnalyzerOutput: Map<String, StateAnalyzerOutput>,
    warnings: List<CompileWarningException>,
    val entries: EntryContainer? = null,
) : CompileResult(warnings, stateAnalyzerOutput) {
    /**
     * On success, this returns the same result object instead of throwing.
     */
    override fun throwOnError(): CompileSuccess = this

    override fun getPackageWarnings(
        sourceDirectory: File,
        sourceDependenciesDirectory: File?,
    ): List<CompileWarningException> =
        urlToPackageFile
            // keep only files lying neither at the expected source path nor at the expected dependency path
            .filter { (fileUrl, packageName) ->
                val sourceFilePath = fileUrl.path
                // The expected path is plain string concatenation with no separator added, so any
                // separator must come from the untagged package name.
                val expectedFilePath = sourceDirectory.toString() + with(TaggerUtils) { packageName.untagged() }

                // With no dependency directory, a file is checked against the source path only.
                if (sourceDependenciesDirectory != null) {
                    val expectedDependencyFilePath = sourceDependenciesDirectory.toString() + with(TaggerUtils) { packageName.untagged() }
                    sourceFilePath != expectedDependencyFilePath && sourceFilePath != expectedFilePath
                } else {
                    sourceFilePath != expectedFilePath
                }
            }
            .map { (fileUrl, packageName) ->
                PackageIdentifierSourceLocationMismatchWarningException(
                    sourceInfo = SourceInfo(Source.create(fileUrl), IntRange.EMPTY),
                    packageName = with(TaggerUtils) { packageName.untagged() },
                    filePath = fileUrl.path,
                )
            }

    /**
     * Pairs the compiled instruction chunk with the root package it was built from.
     */
    class Debugger(
        val instructions: OpChunk,
        val rootPackage: RootPackage,
    )
}
