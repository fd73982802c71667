package com.valrenia.npl.party.assignment.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonValue

/**
 * Container for untagged prototype IDs
 *
 * @property value the untagged prototype ID value
 */
data class UntaggedPrototypeId @JsonCreator constructor(private val value: String) {
    init {
        require(value.isNotBlank()) { "Value must not be blank." }
    }

    @JsonValue
    override fun toString(): String = value
}
