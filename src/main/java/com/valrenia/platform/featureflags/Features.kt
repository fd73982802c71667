package com.valrenia.platform.featureflags

/**
 * Optional behaviours; each is off unless the environment variable of the same name is "true".
 */
enum class Features {
    FEATURE_MIGRATION_ENFORCE_TAG,
    FEATURE_NON_STANDARD_NPL_TYPES,
    TEMP_HACK_NPL_CONTRIB,
}
