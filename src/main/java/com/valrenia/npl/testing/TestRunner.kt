/*
 * Creates a logger visible only within this file.
 */
package com.valrenia.npl.testing

import mu.KotlinLogging

private val logger = KotlinLogging.logger {}
