/*
 * Joins an element name and a require message with a slash, so ("Foo", "bar") gives "Foo/bar".
 */
package com.valrenia.npl.lang.runtime

object Errors {
    fun requireId(elementName: String, requireMessage: String): String =
        "$elementName/$requireMessage"
}
