/*
 * Defines qnSeparator, the slash character, as a compile-time constant.
 */
package com.valrenia.dpl.lang

const val qnSeparator = '/'
