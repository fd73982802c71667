/*
 * Provides an internal logger from KotlinLogging, shared across this module.
 */
package com.valrenia.npl.lang

import mu.KotlinLogging

internal val logger = KotlinLogging.logger {}
