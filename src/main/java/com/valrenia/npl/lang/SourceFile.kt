/*
 * Pairs a package path string with file contents. Sources are converted to this form through a
 * URL-to-path map, and back again by treating each path as a file path; forceUse is lost in both
 * directions.
 */
package com.valrenia.npl.lang

import java.net.URL
import java.nio.file.Path

data class SourceFile(
    val path: String,
    val contents: String,
) {
    companion object {
        fun fromSources(sources: List<Source>, urlToPackage: Map<URL, String>): List<SourceFile> {
            return sources.map { s ->
                val location =
                    urlToPackage[s.location] ?: error("No package file for URL '${s.location}'.")
                SourceFile(
                    location,
                    s.text,
                )
            }
        }

        fun List<SourceFile>.toSources(): List<Source> {
            return map { f ->
                Source(
                    file = Path.of(f.path),
                    text = f.contents,
                )
            }
        }
    }
}
