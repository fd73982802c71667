/*
 * Turns qualified names into slash-prefixed type IDs, optionally with a tag prefix.
 */
package com.valrenia.npl.naming

import com.valrenia.npl.naming.TaggerUtils.tagWith

val taggerWithoutTag: (String) -> String = { qualifiedName -> "/$qualifiedName" }

fun taggerWithTag(tag: Tag): (String) -> String = { qualifiedName -> "/$qualifiedName".tagWith(tag) }
