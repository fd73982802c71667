/*
 * Marks a qualifier as optional; adds nothing to Qualifier.
 */
package com.valrenia.npl.lang

class OptionalQualifier : Qualifier()
