package com.valrenia.npl.lang.types

import com.valrenia.npl.lang.Action
import com.valrenia.npl.lang.ActionType
import com.valrenia.npl.lang.AnyType
import com.valrenia.npl.lang.BlobType
import com.valrenia.npl.lang.BooleanType
import com.valrenia.npl.lang.BuiltinReferenceType
import com.valrenia.npl.lang.CollectionDataType
import com.valrenia.npl.lang.DateTimeType
import com.valrenia.npl.lang.DisjointType
import com.valrenia.npl.lang.DurationType
import com.valrenia.npl.lang.EnumType
import com.valrenia.npl.lang.FunctionType
import com.valrenia.npl.lang.GenericType
import com.valrenia.npl.lang.IdentifierType
import com.valrenia.npl.lang.LegacyOptionType
import com.valrenia.npl.lang.ListType
import com.valrenia.npl.lang.LocalDateType
import com.valrenia.npl.lang.MapType
import com.valrenia.npl.lang.Member
import com.valrenia.npl.lang.MetaType
import com.valrenia.npl.lang.Method
import com.valrenia.npl.lang.NameType
import com.valrenia.npl.lang.NotificationType
import com.valrenia.npl.lang.NumberType
import com.valrenia.npl.lang.PartyType
import com.valrenia.npl.lang.PeriodType
import com.valrenia.npl.lang.ProtocolType
import com.valrenia.npl.lang.SetType
import com.valrenia.npl.lang.StateType
import com.valrenia.npl.lang.StatesType
import com.valrenia.npl.lang.StructType
import com.valrenia.npl.lang.SymbolType
import com.valrenia.npl.lang.TestType
import com.valrenia.npl.lang.TextType
import com.valrenia.npl.lang.Type
import com.valrenia.npl.lang.UnionType
import com.valrenia.npl.lang.UnitType
import com.valrenia.npl.lang.UnknownType

internal fun Type.doCollectType(tc: TypeCollector) =
    when (this) {
        is MetaType -> {
            type.doCollectType(tc)
            this
        }
        is UnitType,
        is BlobType,
        is BooleanType,
        is TextType,
        is NumberType,
        is DurationType,
        is PeriodType,
        is DateTimeType,
        is LocalDateType,
        is PartyType,
        -> this
        is ListType -> {
            collectTypeInstanceRef(typeArguments.single(), tc); this
        }
        is SetType -> {
            collectTypeInstanceRef(typeArguments.single(), tc); this
        }
        is MapType -> {
            collectTypeInstanceRef(typeArguments.first(), tc)
            collectTypeInstanceRef(typeArguments.last(), tc)
            this
        }
        is SymbolType -> {
            collectTypeInstanceRef(typeArguments.single(), tc); this
        }
        is NameType -> this
        is CollectionDataType -> collectUnionType(tc) as CollectionDataType
        is UnionType -> collectUnionType(tc)
        is IdentifierType -> this
        is EnumType -> this
        is StateType -> this
        is StatesType -> this
        is StructType -> collectStructType(tc)
        is ProtocolType -> collectProtocolType(tc)
        is ActionType -> collectActionType(tc)
        is FunctionType -> collectFunctionType(tc)
        is NotificationType -> collectNotificationType(tc)
        is TestType -> this
        is DisjointType -> {
            types.forEach { collectTypeRef(it, tc) }
            this
        }
        is GenericType,
        is BuiltinReferenceType,
        is AnyType,
        is UnknownType,
        -> {
            unexpected(this)
        }
        is LegacyOptionType -> {
            collectTypeInstanceRef(typeArguments.single(), tc); this
        }
    }

fun StructType.collectStructType(tc: TypeCollector): StructType {
    members.forEach { it.collectMember(tc) }
    typeArguments.forEach { collectTypeInstanceRef(it, tc) }
    return this
}

fun ProtocolType.collectProtocolType(tc: TypeCollector): ProtocolType {
    parameters.forEach { collectParameter(it, tc) }
    fields.forEach { it.collectMember(tc) }
    actions.forEach { it.collectAction(tc) }
    methods.forEach { it.collectMethod(tc) }
    collectTypeInstanceRef(states, tc)
    return this
}

internal fun ActionType.collectActionType(tc: TypeCollector): ActionType {
    parameters.forEach { collectParameter(it, tc) }
    collectTypeInstanceRef(returnType, tc)
    return this
}

internal fun FunctionType.collectFunctionType(tc: TypeCollector): FunctionType {
    parameters.forEach { collectParameter(it, tc) }
    collectTypeInstanceRef(result, tc)
    receiver?.also { collectTypeInstanceRef(it, tc) }
    return this
}

internal fun NotificationType.collectNotificationType(tc: TypeCollector): NotificationType {
    function.collectFunctionType(tc)
    return this
}

fun UnionType.collectUnionType(tc: TypeCollector): UnionType {
    types.forEach { collectTypeInstanceRef(it, tc) }
    typeArguments.forEach { collectTypeInstanceRef(it, tc) }
    return this
}

// =================================================================================================
// Extensions
// =================================================================================================

private fun Member.collectMember(tc: TypeCollector): Member =
    when (this) {
        is Action -> collectAction(tc)
        else -> collectMemberImpl(tc)
    }

private fun Action.collectAction(tc: TypeCollector): Action {
    collectTypeRef(type, tc)
    return this
}

private fun Member.collectMemberImpl(tc: TypeCollector): Member {
    collectTypeRef(type, tc)
    return this
}

private fun Method.collectMethod(tc: TypeCollector): Method {
    collectMetaTypeRef(type, tc)
    return this
}
