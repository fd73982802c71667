/*
 * Pairs any value with a Long sequence number; equality compares both.
 */
package com.valrenia.npl.lang

data class Sequenced<T>(val sequence: Long, val value: T)
