/*
 * Pairs a dispatch element with its location and prints them as element(location).
 */
package com.valrenia.npl.lang

data class ElementLocation(
    val element: DispatchElement,
    val location: Location
) {
    override fun toString(): String {
        return "$element($location)"
    }
}
