/*
 * Exposes a callable's arguments as ordered name-to-type pairs.
 */
package com.valrenia.dpl.lang

interface AcceptsArguments {
    val arguments: List<Pair<String, TypeOrTypeRef>>
}
