/*
 * Holds a protocol's declared shape and exposes it as members, name lookups and constructor
 * arguments.
 */
package com.valrenia.dpl.lang

class ProtocolType(
    name: String,
    var parties: List<String> = emptyList(),
    var variables: List<Member> = emptyList(),
    var locals: List<Member> = emptyList(),
    var actions: List<Action> = emptyList(),
    var methods: List<Method> = emptyList(),
    var states: StatesType = StatesType.EMPTY,
    var annotations: List<Annotation> = emptyList(),
) : Type(name), AcceptsArguments, HasMembers {
    val assignableMembers: List<Member>
        get() = members + parties.map { Member(it, PartyType, true) }

    val members: List<Member>
        get() = variables + states.values.map { Member(it.name, StateType) } + locals

    /**
     * Takes the last match, so on a duplicate name a method beats a party, a party beats a local,
     * and a local beats a state or variable.
     */
    override fun findMember(name: String) =
        (assignableMembers + methods).lastOrNull { it.name == name }

    override fun getArguments() = variables.map { Pair(it.name, it.type) }
}
