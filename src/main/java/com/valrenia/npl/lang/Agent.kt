/*
 * Pairs a user id with a caller; presets cover the system agent and an implicit caller that works
 * with any user id.
 */
package com.valrenia.npl.lang

data class Agent(
    val userId: String,
    val caller: String,
) {
    companion object {
        val SYSTEM = Agent("<system>", "<system>")
        val implicit = implicitCaller("<implicit>")

        fun implicitCaller(userId: String) = Agent(userId, "<implicit>")
    }
}
