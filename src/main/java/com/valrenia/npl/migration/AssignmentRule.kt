/*
 * Pairs a rule kind (set, extract or require) with claim constraints.
 */
package com.valrenia.npl.migration

data class AssignmentRule(
    val type: RuleType,
    val constraints: ClaimConstraints,
) {
    enum class RuleType {
        SET,
        EXTRACT,
        REQUIRE,
    }
}
