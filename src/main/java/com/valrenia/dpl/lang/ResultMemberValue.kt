/*
 * Sealed Value subtype, so its subclasses are limited to this package and module.
 */
package com.valrenia.dpl.lang

sealed class ResultMemberValue : Value()
