/*
 * Interface for a context that exposes a name as a string.
 */
package com.valrenia.npl.lang

interface NamedContext {
    val name: String
}
