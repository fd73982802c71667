/*
 * Declares a Qualifier subtype that adds no members of its own.
 */
package com.valrenia.npl.lang

class VarQualifier : Qualifier() {
}
