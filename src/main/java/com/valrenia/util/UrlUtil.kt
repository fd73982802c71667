package com.valrenia.util

import java.net.URL
import java.nio.file.Paths

object UrlUtil {
    fun relativize(base: URL, rel: URL): String {
        val basePath = Paths.get(base.toURI())
        val relPath = Paths.get(rel.toURI())

        return basePath.relativize(relPath).toString().toStringUsingSeparator()
    }

    /**
     * Replaces backslashes with forward slashes
     */
    private fun String.toStringUsingSeparator(): String = this.replace('\\', '/')

    /**
     * Supports `jar:` schema URLs, see [URL.toURI] documentation
     */
    fun resolve(
        base: URL,
        rel: String,
    ): URL =
        when (base.protocol) {
            "jar" -> {
                val next = { b: URL -> b.toURI().resolve(rel).toURL() }
                // A jar URL's path is itself a URL ("file:/x.jar!/a/b"), so resolve inside it and
                // put the "jar:" prefix back.
                URL("jar:" + next(URL(base.path)))
            }

            else -> {
                val next = { b: URL -> b.toURI().resolve(rel).toURL() }
                next(base)
            }
        }

    /**
     * Only directories count, as the last segment is dropped: "/a/b/c.txt" and "/a/b/d/e.txt" give
     * "/a/b". Two root files give [""], which becomes "/".
     */
    fun getCommonPrefix(paths: List<String>): String =
        paths
            .map { it.split('/').dropLast(1) }
            .let(CommonPrefix::commonPrefix)
            .let { if (it == listOf("")) "/" else it.joinToString("/") }

    /**
     * Can only compute the common prefix for URLs that share a common scheme, e.g. <b>file:/</b> or <b>pkg:/</b>.
     *
     * @throws IllegalStateException when called on URLs that do not share a scheme
     */
    fun getCommonPrefix(paths: List<URL>): URL {
        // Mixed protocols fail here, before any common path is built.
        check(paths.map { it.protocol }.toSet().size == 1) { "Attempting to get common prefix of URLs with different protocols" }
        return getCommonPrefix(paths.map { it.path })
            .let { URL(paths.map { it.protocol }.toSet().single() + ':' + it) }
    }

    /**
     * Longest common prefix of lists.
     */
    private object CommonPrefix {
        private fun <T> tail(xs: List<T>): List<T> = xs.subList(1, xs.size)

        private fun <T> commonPrefix(
            xs: List<T>,
            ys: List<T>,
        ): List<T> =
            if (xs.isEmpty() || ys.isEmpty()) {
                listOf()
            } else if (xs[0] == ys[0]) {
                // Recurses once per shared element, so very long shared prefixes deepen the stack.
                listOf(xs[0]) + commonPrefix(tail(xs), tail(ys))
            } else {
                listOf()
            }

        /**
         * An empty collection gives an empty prefix; a single list returns itself, because reduce
         * never calls the pairwise function.
         */
        fun <T> commonPrefix(xss: Collection<List<T>>): List<T> = if (xss.isEmpty()) listOf() else xss.reduce(::commonPrefix)
    }
}
