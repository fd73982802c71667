package com.valrenia.npl.lang.runtime.plugin

import mu.KotlinLogging

private val logger = KotlinLogging.logger {}
