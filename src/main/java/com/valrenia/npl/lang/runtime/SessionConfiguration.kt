package com.valrenia.npl.lang.runtime

/**
 * Settings of a [Session]; there are none yet, so every session uses the default configuration.
 */
class SessionConfiguration
