/*
 * Holds the directory that contrib sources come from and the platform version they target. Omitted
 * arguments fall back to the default path and a null version. The companion keeps the environment
 * key and file names as shared constants.
 */
package com.valrenia.npl.contrib

data class NplContribConfiguration(
    val nplContribPath: String = NPL_CONTRIB_DEFAULT_PATH,
    val platformVersion: String? = null,
) {
    companion object {
        const val NPL_CONTRIB_PATH_ENV_KEY = "NPL_CONTRIB_PATH"
        const val NPL_CONTRIB_DEFAULT_PATH = "/npl-contrib"
        const val NPL_CONTRIB_PROPERTIES = "npl-contrib.properties"
        const val CONFIG_JSON = "config.json"
    }
}
