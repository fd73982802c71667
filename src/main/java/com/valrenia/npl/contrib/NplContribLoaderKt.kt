/*
 * Declares one logger for the package, visible only inside this module, so code here can share it.
 */
package com.valrenia.npl.contrib

import mu.KotlinLogging

internal val logger = KotlinLogging.logger {}
