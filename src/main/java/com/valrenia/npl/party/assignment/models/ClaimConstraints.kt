/*
 * Holds, per claim name, sets of allowed values in two maps, entity and access, built by Jackson
 * from JSON; an explicit null for either map becomes an empty map.
 */
package com.valrenia.npl.party.assignment.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonSetter
import com.fasterxml.jackson.annotation.Nulls

data class ClaimConstraints
    @JsonCreator
    constructor(
        @JsonProperty("entity")
        @JsonSetter(nulls = Nulls.AS_EMPTY)
        val entity: Map<String, Set<String>>,
        @JsonProperty("access")
        @JsonSetter(nulls = Nulls.AS_EMPTY)
        val access: Map<String, Set<String>> = emptyMap(),
    )
