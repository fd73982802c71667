/*
 * Holds NPL source text with the URL it came from and an optional list of forced uses. The
 * factories read text from a URL, a zip entry, a file path or the classpath, always decoding bytes
 * as UTF-8. Creating a source from text alone first writes that text to a new temporary file, so
 * every snippet has a real file location. EMPTY is built this way when the companion object loads.
 */
package com.valrenia.npl.lang

import org.intellij.lang.annotations.Language
import java.net.URL
import java.nio.file.Files
import java.nio.file.Path
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import kotlin.io.path.writeText

data class Source(
    @Language("NPL") val text: String,
    val location: URL,
    val forceUse: List<String> = listOf(),
) {

    constructor(
        file: Path,
        @Language("NPL") text: String,
        forceUse: List<String> = listOf(),
    ) : this(
        text,
        file.toUri().toURL(),
        forceUse,
    )

    companion object {
        val EMPTY = create("")

        fun create(@Language("NPL") text: String, imports: List<String> = listOf()): Source {
            return create(text, getUniquePath(text), imports)
        }

        // Creates a temporary directory and saves given contents in a npl file named after the current nano time
        private fun getUniquePath(contents: String): Path {
            val tmpDir = Files.createTempDirectory("npl")
            val filName = "snippet-${System.nanoTime()}.npl"
            // The result looks like <tmp>/npl/snippet-<nanos>.npl, and each call gets a fresh temp
            // directory, so two calls in the same nanosecond still get distinct paths.
            return tmpDir.resolve("npl").resolve(filName)
                .also {
                    Files.createDirectories(it.parent)
                    it.writeText(contents)
                }
        }

        fun create(
            @Language("NPL") text: String,
            file: Path,
            forceUse: List<String> = listOf(),
        ) = Source(file, text, forceUse)

        @JvmStatic
        fun create(location: URL) = Source(location.readBytes().toString(Charsets.UTF_8), location)

        @JvmStatic
        fun create(zipFile: ZipFile, zipEntry: ZipEntry) = Source(
            zipFile.getInputStream(zipEntry).use { it.readBytes() }.toString(Charsets.UTF_8),
            URL("jar:file:${zipFile.name}!/${zipEntry.name}"),
        )

        fun create(file: Path) = create(file.toUri().toURL())

        fun fromClasspath(resource: URL?): Source {
            // A missing classpath resource fails here with IllegalArgumentException.
            requireNotNull(resource) {
                "Requested NPL source was not found on classpath"
            }
            return create(resource)
        }
    }
}
