/*
 * Singleton type named "Unknown", with one instance shared by every use.
 */
package com.valrenia.dpl.lang

object UnknownType : Type("Unknown")
