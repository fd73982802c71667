/*
 * Builds warning message texts; ignored places the target after "Ignored: " and ends with a
 * period.
 */
package com.valrenia.dpl.lang

object Warning {
    fun ignored(target: String) = "Ignored: $target."

    fun guardWithoutMessage() = "Guards without message are deprecated and will be removed in a future release."
}
