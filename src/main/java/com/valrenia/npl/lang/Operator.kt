/*
 * Sealed root of operator kinds, so a when over them can be exhaustive.
 */
package com.valrenia.npl.lang

sealed class Operator
