/*
 * Maps members, actions and methods between the language model and TypeOuterClass messages in both
 * directions. A Member message holds one of two cases: actions go to the action case together with
 * their annotations, and any other member goes to the other case. deserializeMember reads
 * memberCase to pick the branch.
 */
package com.valrenia.platform.values.serialization

import com.valrenia.npl.lang.Action
import com.valrenia.npl.lang.Member
import com.valrenia.npl.lang.Method
import com.valrenia.proto.TypeOuterClass

/**
 * Returns the builder unbuilt so that serializeAction can add annotations before calling build.
 */
private fun Member.serializeMemberImpl(ctx: SerializationContext): TypeOuterClass.MemberImpl.Builder {
    return TypeOuterClass.MemberImpl
        .newBuilder()
        .setName(name)
        .setType(type.serializeTypeRef(ctx))
        .setPublic(public)
}

internal fun Member.serializeMember(ctx: SerializationContext): TypeOuterClass.Member {
    // Action is itself a Member, so this check has to run first; without it, an action's
    // annotations would be lost under the other case.
    return if (this is Action) {
        serializeAction(ctx)
    } else {
        TypeOuterClass.Member
            .newBuilder()
            .setOther(
                serializeMemberImpl(ctx).build(),
            ).build()
    }
}

/**
 * A method's type is written through serializeMetaTypeRef, while a plain member's type uses
 * serializeTypeRef.
 */
internal fun Method.serializeMethod(ctx: SerializationContext): TypeOuterClass.Method {
    return TypeOuterClass.Method
        .newBuilder()
        .setName(name)
        .setType(type.serializeMetaTypeRef(ctx))
        .addAllAnnotations(annotations.map { it.serializeAnnotation() })
        .build()
}

internal fun TypeOuterClass.Member.deserializeMember(ctx: DeserializationContext): Member {
    return when (memberCase) {
        TypeOuterClass.Member.MemberCase.ACTION -> deserializeAction(ctx)
        TypeOuterClass.Member.MemberCase.OTHER ->
            Member(
                other.name,
                other.type.deserializeTypeRepr(ctx),
                other.public,
            )
        // An unset case or a null case throws DeserializationException carrying the Member class
        // name and the case, instead of returning a default.
        TypeOuterClass.Member.MemberCase.MEMBER_NOT_SET, null -> throw DeserializationException(Member::class.java.simpleName, memberCase)
    }
}

internal fun TypeOuterClass.Method.deserializeMethod(ctx: DeserializationContext): Method {
    return Method(
        name,
        type.deserializeMetaTypeRef(ctx),
        annotationsList.map { it.deserializeAnnotation() },
    )
}

internal fun Action.serializeAction(ctx: SerializationContext): TypeOuterClass.Member {
    return TypeOuterClass.Member
        .newBuilder()
        .setAction(
            serializeMemberImpl(ctx)
                .addAllAnnotations(annotations.map { it.serializeAnnotation() })
                .build(),
        ).build()
}

internal fun TypeOuterClass.Member.deserializeAction(ctx: DeserializationContext): Action {
    // The local copy means every read below comes from the action case; if that case is not set,
    // protobuf returns its empty default message.
    val action = action
    return Action(
        action.name,
        action.type.deserializeMetaTypeRef(ctx),
        action.annotationsList.map { it.deserializeAnnotation() },
    )
}
