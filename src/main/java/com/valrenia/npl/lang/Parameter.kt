/*
 * Named, typed parameter, which is not optional unless stated.
 */
package com.valrenia.npl.lang

data class Parameter(val name: String, val type: TypeInstanceRef, val optional: Boolean = false) {
}
