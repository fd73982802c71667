/*
 * Checks the command-line test runner's TAP and TeamCity output by running main in process with
 * System.out captured. Each call swaps System.out for a buffer and restores it in a finally block.
 * The output is split into non-blank lines for the assertions. Because System.out is global state,
 * these calls interfere if run in parallel.
 */
package com.valrenia.npl.testing

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class TestRunnerCliTest {
    /**
     * The path is relative to the working directory, so tests must run from the project root.
     */
    private val demo = File("examples/tests/demo.npl").absolutePath

    private fun cli(vararg args: String): List<String> {
        val out = System.out
        val buffer = ByteArrayOutputStream()
        System.setOut(PrintStream(buffer, true))
        try {
            main(arrayOf(*args))
        } finally {
            System.setOut(out)
        }
        // Blank lines are dropped, so indexes such as one[1] count only lines with content.
        return buffer.toString().lines().filter { it.isNotBlank() }
    }

    @Test
    fun `TAP output of the example package, and of one test picked by name`() {
        val all = cli("-F", demo, demo)
        assertEquals("1..3", all.first())
        assertEquals(3, all.count { it.startsWith("ok ") })
        assertTrue(all.any { it.startsWith("ok ") && it.endsWith("no increment once done") }, all.toString())

        // Appending #test_add to the file path selects that one test, and the plan drops to 1..1.
        val one = cli("--tap", "-F", demo, "$demo#test_add")
        assertEquals("1..1", one.first())
        assertTrue(one[1].startsWith("ok 1") && one[1].endsWith("2 + 3 is 5"), one.toString())
    }

    @Test
    fun `a failing assertion gives not ok with its message, a compile error bails out`(@TempDir dir: Path) {
        val failing = dir.resolve("failing.npl").toFile().apply {
            // The assertion expects 6, but 2 + 3 gives 5, so the test fails with the message two
            // and three.
            writeText("package demo;\n\n@test\nfunction test_wrong(test: Test) {\n    test.assertEquals(6, 2 + 3, \"two and three\");\n};\n")
        }.absolutePath
        val failed = cli("-F", failing, failing)
        assertTrue(failed.any { it.startsWith("not ok 1") && it.contains("two and three") }, failed.toString())

        // The parameter list is never closed, so compilation fails and the runner prints a Bail
        // out! line.
        val broken = dir.resolve("broken.npl").toFile().apply { writeText("package demo;\n\nfunction f( returns Number -> 1;\n") }.absolutePath
        assertTrue(cli("-F", broken, broken).any { it.startsWith("Bail out!") })
    }

    @Test
    fun `TeamCity output reports each test`() {
        val lines = cli("--teamcity", "-F", demo, demo)
        assertTrue(lines.contains("##teamcity[testStarted name='test_counter' locationHint='npl://${File(demo).toPath().toUri().toURL().file}#test_counter']"), lines.toString())
        assertEquals(2, lines.count { it.startsWith("##teamcity[testFinished name=") })
        // testingFinished has to be the last non-blank line printed.
        assertEquals("##teamcity[testingFinished]", lines.last())
    }
}
