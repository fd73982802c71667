package com.valrenia.npl.lang

/**
 * Something that has a version.
 */
interface Versioned {
    /**
     * Returns the version number.
     */
    val version: Long
}
