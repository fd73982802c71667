/*
 * Carries YAML-read constraints per rule type and converts them into a RuleSet.
 */
package com.valrenia.npl.party.assignment.models

import java.util.EnumMap

data class RuleSetYaml(
    val constraints: EnumMap<Type, ClaimConstraintsYaml>
) {
    enum class Type {
        SET,
        EXTRACT,
        REQUIRE,
    }

    /**
     * Keys map across by enum name through RuleSet.Type.valueOf, and both enums declare the same
     * three names, so every key converts.
     */
    fun toRuleSet(): RuleSet = RuleSet(
        EnumMap<RuleSet.Type, ClaimConstraints>(RuleSet.Type::class.java).apply {
            putAll(
                constraints.map { (type, constraint) ->
                    Pair(
                        RuleSet.Type.valueOf(type.name),
                        constraint.toClaimConstraints()
                    )
                }
            )
        }
    )
}
