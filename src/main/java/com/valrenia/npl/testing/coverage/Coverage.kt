/*
 * Tracks, for each registered source file, which line numbers must be covered (false) and which
 * were executed (true). Files are registered first. Later marks name a file by a partial path that
 * is matched against the end of registered paths, and marks for unregistered files are dropped.
 */
package com.valrenia.npl.testing.coverage

import com.valrenia.npl.naming.TaggerUtils
import java.io.File

@Suppress("TooManyFunctions")
class Coverage {
    /**
     * Only keys added by markFiles can receive lines. Calling markFiles again for the same file
     * resets its lines.
     */
    private val fileToLines = mutableMapOf<File, MutableMap<Int, Boolean>>()

    fun markFiles(files: List<File>) {
        files.forEach { fileToLines[it] = mutableMapOf() }
    }

    private fun toFile(partialFileName: String): File? =
        fileToLines
            .keys
            .filter { it.absolutePath.endsWith(with(TaggerUtils) { partialFileName.untagged() }.replace('/', File.separatorChar)) }
            .also {
                // Throws IllegalStateException if the untagged suffix matches two registered
                // files. No match gives null, so the map lookup misses and the mark is ignored.
                check(it.size <= 1) {
                    "NPL file $partialFileName matches multiple files: ${it.joinToString(", ") { it.absolutePath }}"
                }
            }
            .firstOrNull()

    /**
     * Call this before markLineCovered for the same line, because a later required mark turns a
     * covered line back to false.
     */
    fun markLineRequired(
        partialFileName: String,
        line: Int,
    ) {
        fileToLines[toFile(partialFileName)]?.set(line, false)
    }

    fun markLineCovered(
        partialFileName: String,
        line: Int,
    ) {
        fileToLines[toFile(partialFileName)]?.set(line, true)
    }

    fun files(): List<File> = fileToLines.keys.sorted()

    fun lines(file: File): Map<Int, Boolean> = fileToLines[file]?.toSortedMap() ?: emptyMap()

    fun percentage(file: File): Int {
        val totalLines = fileToLines[file]?.count() ?: 0
        val coveredLines = fileToLines[file]?.values?.count { it } ?: 0
        // Integer division rounds down, so 2 of 3 lines gives 66. A file with no recorded lines
        // counts as 100.
        return if (totalLines == 0) 100 else 100 * coveredLines / totalLines
    }

    fun overallPercentage(): Int {
        val totalLines = fileToLines.values.sumOf { it.count() }
        val coveredLines = fileToLines.values.sumOf { it.values.count { it } }
        return if (totalLines == 0) 100 else 100 * coveredLines / totalLines
    }
}
