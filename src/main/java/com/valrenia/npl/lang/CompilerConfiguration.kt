/*
 * Holds the options for one compilation, and tag enforcement defaults to the migration feature
 * flag.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.contrib.NplContribConfiguration
import com.valrenia.platform.featureflags.FeatureFlags
import com.valrenia.platform.featureflags.Features

class CompilerConfiguration(
    val tag: String?,
    val enforceTag: Boolean = FeatureFlags.hasFeature(Features.FEATURE_MIGRATION_ENFORCE_TAG),
    val flags: Set<CompilerFlag> = emptySet(),
    val sourceRef: GitSourceReference? = null,
    val nplContribConfiguration: NplContribConfiguration = NplContribConfiguration(),
    val quirksMode: Boolean = false,
) {
    /**
     * Reports whether the flag was enabled, so with the default empty set every flag tests false.
     */
    fun test(flag: CompilerFlag): Boolean {
        return flags.contains(flag)
    }
}
