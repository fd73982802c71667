/*
 * Parses command-line arguments, gathers NPL sources from the listed files and recursively scanned
 * directories, builds a per-file test plan, and runs TestExecutor with a TAP or TeamCity listener
 * on standard output and no coverage analysis.
 */
package com.valrenia.npl.testing

import com.valrenia.npl.lang.Source
import com.valrenia.npl.lang.TestValue
import com.valrenia.npl.testing.coverage.NoCoverageAnalyzer
import com.xenomachina.argparser.ArgParser
import com.xenomachina.argparser.mainBody
import java.io.File
import java.io.OutputStreamWriter

public fun main(args: Array<String>): Unit = mainBody {
    val testingArgs = ArgParser(args).parseInto(::TestingArgs)

    // Directory contents come first, then the explicit files, and distinct drops a file given
    // twice by the same path.
    val actualSources = (testingArgs.directories.flatMap(::collectFiles) + testingArgs.files)
        .distinct()
        .map { Source.create(it.toPath()) }

    // Pairs are grouped by file, and an empty method name becomes a flag rather than a method:
    // ("a.npl","x") and ("a.npl","") yield methods {x} with the flag true.
    val testPlan = TestPlan(
        testingArgs.testPlan
            .groupBy({ it.first }, { it.second })
            .mapValues { (_, methods) -> TestPlan.FilePlan(methods.filter { it != "" }.toSet(), methods.contains("")) }
            .mapKeys { it.key.toPath().toUri().toURL() },
    )

    // The limit counts planned files, not collected sources.
    require(!(testingArgs.format == OutputFormat.TAP && (testPlan.filePlans.size > 1))) {
        "TAP output supports only one input per run. Use 'prove' or 'npl-test-harness' to test multiple files."
    }

    val writer = OutputStreamWriter(System.out)
    val listener: TestValue.Listener = when (testingArgs.format) {
        OutputFormat.TAP -> TapListener(writer)
        OutputFormat.TEAMCITY -> TeamCityListener(writer)
    }

    TestExecutor.run(
        listener,
        actualSources,
        testingArgs.compilerConfiguration,
        testPlan,
        NoCoverageAnalyzer,
    )
}

/** Recursively collects all `.npl` files below [dir], subdirectories first. */
private fun collectFiles(dir: File): List<File> = dir.listFiles { file ->
    file.isDirectory
}?.flatMap(::collectFiles).orEmpty() +
    dir.listFiles { file ->
        file.isFile && file.extension == "npl"
    }?.toList().orEmpty()
