/*
 * Sealed loader contract whose default load ignores the configuration and returns no sources.
 * sanitise maps pre-release platform versions to null.
 */
package com.valrenia.npl.contrib

import com.valrenia.npl.lang.Source

sealed interface NplContribLoader {
    fun load(configuration: NplContribConfiguration): List<Source> {
        return listOf()
    }

    /**
     * The suffix check is case-sensitive. "1.2.0-SNAPSHOT" and "1.2.0-rc" give null, while "1.2.0"
     * and "1.2.0-RC" pass through unchanged. A null input also yields null.
     */
    fun sanitise(platformVersion: String?): String? {
        val cleanPlatformVersion: String? = if (platformVersion?.endsWith("SNAPSHOT") == true || platformVersion?.endsWith("-rc") == true) {
            null
        } else {
            platformVersion
        }
        return cleanPlatformVersion
    }
}
