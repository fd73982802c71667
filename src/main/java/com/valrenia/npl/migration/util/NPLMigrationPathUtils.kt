/*
 * Shortens a resource or archive path to a slash-prefixed tail for use in error messages.
 */
package com.valrenia.npl.migration.util

object NPLMigrationPathUtils {
    fun cleanPathForError(path: String): String {
        // E.g. "jar:file:/a.jar!/x/y" becomes "x/y", then "/x/y".
        val result =
            path
                .substringAfterLast("!/")
                .substringAfterLast(":")
        if (result.isEmpty()) return ""
        return if (result.startsWith("/")) {
            result
        } else {
            "/$result"
        }
    }
}
