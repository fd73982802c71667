/*
 * Holds claim constraints keyed by rule type, which Jackson reads from the "ruleset" property,
 * reading a null map as empty. From that map it derives a construction rule (SET or EXTRACT) and a
 * validation rule (REQUIRE).
 */
package com.valrenia.npl.party.assignment.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonSetter
import com.fasterxml.jackson.annotation.Nulls
import java.util.EnumMap

data class RuleSet @JsonCreator constructor(
    @JsonProperty("ruleset")
    @JsonSetter(nulls = Nulls.AS_EMPTY)
    val typeConstraints: EnumMap<Type, ClaimConstraints>
) {
    enum class Type {
        SET,
        EXTRACT,
        REQUIRE,
    }

    @get:JsonIgnore
    val constructionRule: Pair<Type, ClaimConstraints>?
        get() = typeConstraints.entries.singleOrNull {
            it.key in setOf(Type.SET, Type.EXTRACT)
        }?.let { (key, value) -> Pair(key, value) }

    @get:JsonIgnore
    val validationRule: Pair<Type, ClaimConstraints>?
        get() = typeConstraints.entries.singleOrNull {
            it.key in setOf(Type.REQUIRE)
        }?.let { (key, value) -> Pair(key, value) }

    @JsonIgnore
    fun hasAConstructionRule(): Boolean {
        return constructionRule != null
    }
}
