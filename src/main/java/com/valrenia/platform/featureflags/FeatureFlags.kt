/*
 * A feature is on only when its environment variable is "true", in any case.
 */
package com.valrenia.platform.featureflags

object FeatureFlags {
    fun hasFeature(feature: Features): Boolean = System.getenv(feature.name).toBoolean()
}
