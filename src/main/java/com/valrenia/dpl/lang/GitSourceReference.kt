/*
 * Pairs a Git path with a commit; the factory returns null unless both are non-null.
 */
package com.valrenia.dpl.lang

data class GitSourceReference(
    val path: String,
    val commit: String
) {
    companion object {
        fun of(gitPath: String?, gitCommit: String?) =
            if (gitPath != null && gitCommit != null) {
                GitSourceReference(gitPath, gitCommit)
            } else {
                null
            }
    }
}
