/*
 * Binds one protocol, given as an untagged prototype id, to a rule set per party name. Jackson
 * builds it through the annotated constructor, where a null map becomes empty. getProtoId derives
 * a tagged ProtoId from that id.
 */
package com.valrenia.npl.party.assignment.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonSetter
import com.fasterxml.jackson.annotation.Nulls
import com.valrenia.npl.lang.ProtoId
import com.valrenia.npl.naming.Tag
import com.valrenia.npl.naming.TaggerUtils

data class PartyAssignmentRules
    @JsonCreator
    constructor(
        @JsonProperty("untaggedPrototypeId")
        val untaggedPrototypeId: UntaggedPrototypeId,
        @JsonProperty("partyRuleSetMap")
        @JsonSetter(nulls = Nulls.AS_EMPTY)
        val partyRuleSetMap: Map<PartyName, RuleSet> =
            emptyMap(),
    ) {
        // Tags the untagged id's string form with Tag.parse(tag) via TaggerUtils, then parses the
        // result as a ProtoId.
        fun getProtoId(tag: String): ProtoId = ProtoId.parse(with(TaggerUtils) { untaggedPrototypeId.toString().tagWith(Tag.parse(tag)) })
    }
