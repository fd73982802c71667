/*
 * Named type whose member list can be replaced; name lookup returns the last matching member.
 */
package com.valrenia.dpl.lang

public open class StructType(name: String, public var members: List<Member>) :
    Type(name = name),
    HasMembers {
    public override fun findMember(name: String): Member? = members.findLast { it.name == name }
}
