/*
 * Sealed Statement subtype, so its subclasses must be declared in this package and module.
 */
package com.valrenia.dpl.lang

sealed class HeaderStatement : Statement()
