/*
 * Identifies a user by id with claims and an optional caller.
 */
package com.valrenia.npl.lang

data class MultiAgent(
    val userId: String,
    val claims: Claims,
    val caller: String? = null,
) {
    /**
     * Stores the parties as a set under the party claim, so duplicates collapse.
     */
    constructor(userId: String, vararg parties: String) : this(
        userId = userId,
        claims = Claims("party" to parties.toSet()),
    )

    companion object {
        val SYSTEM = MultiAgent("<system>", "<system>")

        const val MESSAGE_USER_ID = "<message>"
    }
}
