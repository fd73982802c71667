/*
 * Declares the singleton type named Boolean, the type of BooleanValue.
 */
package com.valrenia.dpl.lang

object BooleanType : Type("Boolean")
