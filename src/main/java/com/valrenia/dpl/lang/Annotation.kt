/*
 * Wraps one annotation string; equality compares that string.
 */
package com.valrenia.dpl.lang

data class Annotation(val annotation: String)
