/*
 * Pairs a dispatch element with a Location, printed as element(location).
 */
package com.valrenia.dpl.lang

data class ElementLocation(
    val element: DispatchElement,
    val location: Location,
) {
    override fun toString(): String = "$element($location)"
}
