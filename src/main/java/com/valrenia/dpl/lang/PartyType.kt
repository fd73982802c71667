/*
 * Singleton type named Party, the type of every PartyValue.
 */
package com.valrenia.dpl.lang

object PartyType : Type(
    name = "Party",
)
