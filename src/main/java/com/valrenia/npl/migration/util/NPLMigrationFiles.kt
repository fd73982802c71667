/*
 * Turns configured source directory strings into concrete paths under a base location, loads the
 * .npl files in them through Commons VFS, and lists a migration bundle's entries as sorted paths
 * relative to its root. The schema decides how paths are derived: V1 renames the first path
 * segment for each change set, and V2 resolves directories unchanged.
 */
package com.valrenia.npl.migration.util

import com.valrenia.npl.migration.definition.ChangeDefinition
import com.valrenia.npl.migration.definition.MigrationSchema
import com.valrenia.npl.migration.exceptions.NPLMigrationException
import org.apache.commons.vfs2.FileExtensionSelector
import org.apache.commons.vfs2.FileObject
import org.apache.commons.vfs2.VFS
import java.nio.file.Path

object NPLMigrationFiles {
    /**
     *  Derives the source paths for the migration based on the provided schema and change set.
     *  For V1 schema, it appends the change set name to the npl source directory.
     *  For V2 schema, it simply resolves the npl source path against the base path.
     */
    fun derivePaths(
        basePath: FileObject,
        changeSet: ChangeDefinition.ChangeSet,
        dirList: List<String>,
        schema: MigrationSchema,
    ): List<String> =
        when (schema) {
            // V1 example: base "/root", directory "src/main/npl" and change set "v2" give
            // "/root/src-v2/main/npl", since only the first name element gets the suffix.
            MigrationSchema.V1 -> {
                val nameSuffix = getNplFolderSuffix(changeSet)
                dirList.map { base ->
                    var modifiedPath = Path.of(basePath.toString())
                    Path.of(base).forEachIndexed { index, part ->
                        modifiedPath =
                            if (index == 0) {
                                modifiedPath.resolve(part.toString() + nameSuffix)
                            } else {
                                modifiedPath.resolve(part)
                            }
                    }
                    // Any doubled slash left in the joined string is reduced to one.
                    modifiedPath.toString().replace("//", "/")
                }
            }
            MigrationSchema.V2 -> {
                // Shadows the parameter; Path.resolve returns an absolute directory entry as it is
                // and appends a relative one to the base.
                val basePath = Path.of(basePath.toString())
                dirList.map { basePath.resolve(it).toString() }
            }
        }

    /**
     * Finds all .npl source files in the given directories.
     * @param dirList: List of directories, represented as path strings, to search for .npl source files.
     */
    fun findNplSources(dirList: List<String>): List<FileObject> =
        dirList.flatMap {
            val f = VFS.getManager().resolveFile(it)
            // A missing directory stops the whole lookup instead of being skipped.
            if (!f.exists()) throw NPLMigrationException.NoSuchItemException("'$it' directory does not exist")
            f.findFiles(FileExtensionSelector("npl")).toList()
        }.also { sources ->
            // The check runs once over all directories together, so it throws only when none of
            // them has .npl files.
            if (sources.isEmpty()) {
                throw NPLMigrationException.NoSuchItemException(
                    "all npl sources directories [${dirList.joinToString { it }}] are empty",
                )
            }
        }

    /**
     * Returns the folder suffix for the npl source directory (only supported in MigrationSchema.V1).
     */
    @Suppress("MagicNumber")
    private fun getNplFolderSuffix(changeSet: ChangeDefinition.ChangeSet): String = "-${changeSet.name}"

    /**
     * Extracts all file and directory paths from the provided file object into a relative paths from zip archives root.
     * Example output: "migrations/002__change_set_2.yaml".
     *
     * @param bundle The file object representing the zip file.
     * @return List of paths from zip archive.
     */
    fun extractZipPaths(bundle: FileObject): List<String> {
        val paths = mutableListOf<String>()
        val bundlePath = bundle.name.path
        val visited = mutableSetOf<String>()
        // The tree is walked depth-first with an explicit stack, and the visited set keeps each
        // full path from being recorded or expanded twice.
        val stack = ArrayDeque<FileObject>()

        // Add children of root if it's a folder
        if (bundle.isFolder && bundle.children != null) {
            // When the bundle is a folder, the root itself is never pushed, so it never appears in
            // the output.
            for (child in bundle.children) stack.addLast(child)
        } else {
            stack.addLast(bundle)
        }

        while (stack.isNotEmpty()) {
            val file = stack.removeLast()
            val fullPath = file.name.path
            if (!visited.add(fullPath)) continue

            // Compute relative path
            val relativePath =
                if (fullPath.startsWith(bundlePath)) {
                    // Example: root path "/" and entry "/migrations/002__change_set_2.yaml" yield
                    // "migrations/002__change_set_2.yaml".
                    fullPath.removePrefix(bundlePath).removePrefix("/")
                } else {
                    // A path outside the root falls back to the part after the last "!/" archive
                    // separator.
                    fullPath.substringAfterLast("!/").removePrefix("/")
                }

            // A bundle that is not a folder yields its own path, which strips to empty and is
            // skipped here.
            if (relativePath.isNotEmpty()) {
                paths += relativePath
            }

            if (file.isFolder && file.children != null) {
                for (child in file.children) stack.addLast(child)
            }
        }

        // Sorting makes the result independent of traversal order.
        return paths.distinct().sorted()
    }
}
