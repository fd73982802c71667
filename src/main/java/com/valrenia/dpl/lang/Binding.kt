/*
 * Sealed statement base, so its subclasses form a closed set.
 */
package com.valrenia.dpl.lang

sealed class Binding : Statement()
