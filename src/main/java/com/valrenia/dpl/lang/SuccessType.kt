/*
 * Generic Success type with exactly one type parameter, exposed as a single member named payload.
 */
package com.valrenia.dpl.lang

public class SuccessType(param: TypeOrTypeRef) :
    Type(name = "Success", typeParams = listOf(param)),
    HasMembers,
    SingleParameterizedType {
    public companion object {
        public const val payload: String = "payload"
    }

    /**
     * The payload member is typed with the unresolved parameter passed to the constructor.
     */
    public val members: List<Member> = listOf(
        Member(
            name = payload,
            type = param,
        ),
    )

    public override fun findMember(name: String): Member? = members.findLast { it.name == name }

    /**
     * Resolves the only type parameter; the constructor always supplies exactly one, so single()
     * finds one.
     */
    public override fun param(): Type = typeParams.single().resolve()
}
