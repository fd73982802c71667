/*
 * A Meta type that wraps another type; instance returns the wrapped type and ignores the error.
 */
package com.valrenia.dpl.lang

class MetaType(
    val type: Type,
) : Type("Meta") {
    override fun instance(error: Throwable?) = type
}
