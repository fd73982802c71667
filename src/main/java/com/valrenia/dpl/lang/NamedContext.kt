/*
 * Requires each implementer to expose one read-only name string.
 */
package com.valrenia.dpl.lang

interface NamedContext {
    val name: String
}
