/*
 * Collects NPL contrib library sources from zip archives: either every zip found under a
 * configured directory, or named zip entries inside a virtual-file archive. Both routes end in
 * processZip. It opens one zip and reads its config.json, and only when isValid accepts the
 * platform version does it turn every .npl entry into a Source. Zips taken from the archive are
 * first copied to a temporary file, because java.util.zip.ZipFile reads from disk, and the copy is
 * deleted once processZip returns. Failures mostly become empty lists and warnings rather than
 * thrown exceptions.
 */
package com.valrenia.npl.contrib

import com.fasterxml.jackson.databind.ObjectMapper
import com.valrenia.npl.lang.Source
import com.vdurmont.semver4j.Semver
import kotlin.io.path.extension
import org.apache.commons.vfs2.FileObject
import java.nio.file.Files
import java.nio.file.NoSuchFileException
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.util.zip.ZipFile

class DefaultNplContribLoader : NplContribLoader {
    override fun load(configuration: NplContribConfiguration): List<Source> {
        val sourcesFromDefaultNplContribDirectory =
            try {
                // Walks the directory at any depth and keeps files whose extension is exactly zip;
                // each zip's sources are concatenated in walk order, so zips yielding 3 and 2
                // sources give 5.
                Files
                    .find(
                        Path.of(configuration.nplContribPath),
                        Int.MAX_VALUE,
                        { path: Path, _ -> path.extension == ZIP_EXT },
                    ).use { stream ->
                        stream
                            .map { zipPath -> processZip(zipPath, configuration.platformVersion) }
                            .reduce(emptyList()) { acc, sources ->
                                acc + sources
                            }
                    }
            } catch (e: NoSuchFileException) {
                // A missing contrib directory is not an error; it just contributes no sources.
                emptyList()
            }
        return sourcesFromDefaultNplContribDirectory
    }

    companion object {
        private const val ZIP_EXT = "zip"
        private const val NPL_EXT = "npl"

        fun extractNplContribLibSources(
            contribLibsPaths: List<String> = emptyList(),
            archive: FileObject? = null,
            platformVersion: String? = null,
        ): List<Source> =
            try {
                // Only paths ending in .zip are resolved inside the archive; with a null archive
                // every such path is logged as not found and dropped.
                val sources =
                    contribLibsPaths
                        .filter { it.endsWith(".$ZIP_EXT") }
                        .mapNotNull { path ->
                            val fileObject = archive?.resolveFile(path)
                            if (fileObject != null && fileObject.exists()) {
                                // Create a temporary file for the zip content
                                val tempFile = Files.createTempFile("npl-contrib", ".$ZIP_EXT")
                                try {
                                    // Copy zip contents to temporary file
                                    fileObject.content.inputStream.use { input ->
                                        Files.copy(input, tempFile, StandardCopyOption.REPLACE_EXISTING)
                                    }
                                    // Runs before the finally block, so processZip has read and
                                    // closed the zip before its temporary copy is removed.
                                    processZip(tempFile, platformVersion)
                                } finally {
                                    // Clean up temporary file
                                    try {
                                        Files.deleteIfExists(tempFile)
                                    } catch (e: Exception) {
                                        logger.warn(e.message) { "Failed to delete temporary file $tempFile" }
                                    }
                                }
                            } else {
                                logger.warn { "NPL-Contrib file `$path` not found in archive" }
                                null
                            }
                        }
                sources.flatten()
            } catch (e: Exception) {
                // Any failure, even in a single zip, discards the sources already gathered from
                // the others.
                logger.warn { "Failed to process extra NPL contrib sources" }
                emptyList()
            }

        @Suppress("SwallowedException")
        fun processZip(
            zipPath: Path,
            platformVersion: String?,
        ): List<Source> {
            val res =
                ZipFile(zipPath.toFile()).use { zip ->
                    val entries = zip.entries().toList()
                    // Takes the first entry whose name ends in config.json, in any directory; a
                    // zip without one yields null and is rejected by isValid.
                    val config =
                        entries.firstOrNull { it.name.endsWith("config.json") }?.let {
                            zip.getInputStream(it).use { input ->
                                input.readBytes().toString(Charsets.UTF_8)
                            }
                        }

                    if (!isValid(zipPath, platformVersion, config)) {
                        return emptyList<Source>()
                    }

                    // These returns leave processZip itself, and use still closes the zip on the
                    // way out.
                    return entries
                        .filter { it.name.endsWith(".$NPL_EXT") }
                        .map { Source.create(zip, it) }
                }
            return res
        }

        private fun isValid(
            zipPath: Path,
            platformVersion: String?,
            config: String?,
        ): Boolean {
            val skipMsg = "Skipping NPL-Contrib file `$zipPath`:"
            val buildVersion = EmptyNplContribLoader.sanitise(platformVersion)

            if (config == null) return false

            return try {
                val version =
                    ObjectMapper().readTree(config).path("platform").path("minimum_version").asText()
                // Accepts when no build version is known or it is not below minimum_version: build
                // 1.3.0 against minimum 1.3.0 passes, while 1.2.0 against 1.3.0 is skipped with a
                // warning.
                if (buildVersion == null || !Semver(buildVersion).isLowerThan(version)) {
                    true
                } else {
                    logger.warn { "$skipMsg platform version `$buildVersion` is lower than 'config.json' version `$version`" }
                    false
                }
            } catch (e: Exception) {
                // Malformed JSON or an unparseable version rejects the zip without any warning.
                false
            }
        }
    }
}
