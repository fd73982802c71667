package com.valrenia.platform.migration.dsl

import com.valrenia.npl.lang.Source

/**
 * The NPL sources of one migration step and the tag their prototypes are provisioned under.
 */
data class SourceBundle(
    val sources: List<Source>,
    val tag: String?,
)
