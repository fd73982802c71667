/*
 * Drives line coverage for one compiled NPL file by hand, following the order the analyzer
 * expects. First the sources are registered, then the required lines are marked, and then the
 * tests run with the analyzer's execution actor recording the lines they reach. Coverage is the
 * shared record: the analyzer writes required lines into it, the actor marks lines as executed,
 * and the test reads the result back. The test file is written so its line numbers are known.
 */
package com.valrenia.npl.testing.coverage

import com.google.common.collect.Multimap
import com.valrenia.npl.lang.CompilerConfiguration
import com.valrenia.npl.lang.Proto
import com.valrenia.npl.lang.Source
import com.valrenia.npl.lang.Type
import com.valrenia.npl.lang.runtime.IExecutionActor
import com.valrenia.npl.testing.TapListener
import com.valrenia.npl.testing.TestExecutor
import com.valrenia.npl.testing.TestPlan
import java.io.File
import java.io.StringWriter
import java.net.URL
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class CoverageTest {
    /** The caller's analyzer: every non-blank line of a compiled file is to be covered. */
    private class LineAnalyzer(val coverage: Coverage) : CoverageAnalyzer {
        override fun registerSources(files: List<File>) = coverage.markFiles(files)

        /**
         * Marks every non-blank line of each compiled file as required, converting the zero-based
         * index from readLines into a one-based line number.
         */
        override fun registerCodeToCover(protoMap: Multimap<URL, Proto<Type>>) =
            protoMap.keySet().forEach { url ->
                File(url.toURI()).readLines().forEachIndexed { i, line -> if (line.isNotBlank()) coverage.markLineRequired(url.path, i + 1) }
            }

        /**
         * Test execution records the lines it runs through this actor, into the same Coverage.
         */
        override fun executionActor(): IExecutionActor = CoverageActor(coverage)

        override fun writeReport() {}

        override fun writeSummary(log: (String) -> Unit) {}
    }

    @Test
    fun `a test run marks the lines it ran as covered and those of a function it never calls as not`(@TempDir dir: Path) {
        val file = dir.resolve("cov/cov.npl").toFile().apply {
            parentFile.mkdirs()
            writeText(
                "package cov;\n\nfunction used(n: Number) returns Number {\n    return n + 1;\n};\n\n" +
                    "function unused(n: Number) returns Number {\n    return n - 1;\n};\n\n" +
                    "@test\nfunction test_used(test: Test) {\n    test.assertEquals(2, used(1), \"used\");\n};\n",
            )
        }
        val coverage = Coverage()
        val analyzer = LineAnalyzer(coverage)
        val listener = TapListener(StringWriter())
        // compile returns null when compilation fails, and !! turns that into an immediate
        // failure.
        val output = TestExecutor.compile(listener, listOf(Source.create(file.toPath())), CompilerConfiguration(null, false))!!

        // Sources and required lines must be registered before the run, so executed lines have
        // required lines to match against.
        analyzer.registerSources(listOf(file))
        analyzer.registerCodeToCover(output.protoMap)
        TestExecutor.run(listener, output, TestPlan(mapOf(file.toPath().toUri().toURL() to TestPlan.FilePlan())), analyzer)

        val lines = coverage.lines(file)
        assertEquals(true, lines[4], lines.toString())
        assertEquals(true, lines[13], lines.toString())
        assertEquals(false, lines[8], lines.toString())
    }
}
