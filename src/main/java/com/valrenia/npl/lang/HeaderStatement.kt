/*
 * A sealed Statement subtype that adds no members; its subclasses must share its package and
 * module.
 */
package com.valrenia.npl.lang

sealed class HeaderStatement : Statement()
