/*
 * Declares Operator as an empty sealed class with no members of its own.
 */
package com.valrenia.dpl.lang

sealed class Operator
