/*
 * Lets a declaration expose its identifier and optional doc text.
 */
package com.valrenia.npl.lang

interface SupportsDocComment {
    val identifier: Identifier
    val doc: String?
}
