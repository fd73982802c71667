/*
 * Describes a callable by an optional receiver, ordered parameters and a vararg flag.
 */
package com.valrenia.npl.lang

interface AcceptsParameters {
    val receiver: TypeInstanceRef?
    val parameters: List<Parameter>
    val isVararg: Boolean

    /**
     * If two parameters share a name the last one wins; returns null when none match.
     */
    fun findLastParameter(name: String): Parameter? = parameters.findLast { it.name == name }
}
