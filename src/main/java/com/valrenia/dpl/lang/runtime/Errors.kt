/*
 * Builds guard ids as element name, a slash, then message, e.g. "a/b".
 */
package com.valrenia.dpl.lang.runtime

object Errors {
    fun guardId(elementName: String, guardMessage: String): String = "$elementName/$guardMessage"
}
