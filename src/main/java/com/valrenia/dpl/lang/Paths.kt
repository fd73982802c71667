/*
 * Turns a URL into a path string relative to an optional base directory, prefixing it with a tag
 * and a question mark when a tag is given.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.UrlUtil
import java.net.URL

object Paths {
    fun relativize(
        baseDir: URL?,
        url: URL,
        tag: String?,
    ): String {
        val path =
            if (baseDir != null) {
                // Both URLs must share a protocol, otherwise there is no common base to relativize
                // against.
                if (baseDir.protocol != url.protocol) {
                    throw IllegalStateException(
                        "Cannot relativize paths from different protocols '${baseDir.protocol}' and '${url.protocol}'",
                    )
                }
                // For jar URLs the path part is parsed again as a URL before relativizing. Any
                // protocol other than jar and file fails.
                when (baseDir.protocol) {
                    "jar" -> UrlUtil.relativize(URL(baseDir.path), URL(url.path))
                    "file" -> UrlUtil.relativize(baseDir, url)
                    else -> error("cannot handle ${baseDir.protocol}")
                }
            } else {
                url.path
            }

        // For example, tag "lib" with path "a/b.npl" gives "lib?a/b.npl". A null or empty tag
        // returns the path unchanged.
        return if (tag.isNullOrEmpty()) {
            path
        } else {
            "$tag?$path"
        }
    }
}
