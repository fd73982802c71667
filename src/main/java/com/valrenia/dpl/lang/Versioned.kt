/*
 * Contract for anything that exposes a Long version number.
 */
package com.valrenia.dpl.lang

interface Versioned {
    val version: Long
}
