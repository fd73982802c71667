/*
 * Pairs a path with a commit, and toString prints both of them.
 */
package com.valrenia.npl.lang

data class GitSourceReference(
    val path: String,
    val commit: String,
) {
    override fun toString(): String =
        "GitSourceReference(path=$path, commit=$commit)"

    companion object {
        /**
         * Returns null unless both the path and the commit are non-null.
         */
        fun of(
            gitPath: String?,
            gitCommit: String?,
        ): GitSourceReference? =
            if (gitPath != null && gitCommit != null) {
                GitSourceReference(gitPath, gitCommit)
            } else {
                null
            }
    }
}
