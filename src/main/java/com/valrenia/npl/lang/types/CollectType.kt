/*
 * Traverses a Type and hands each nested type to a TypeCollector. Type arguments, results,
 * receivers and the protocol states type go through collectTypeInstanceRef. Member, action, method
 * and disjoint-member types go through collectTypeRef. doCollectType picks a path by type kind,
 * and the composite collect*Type functions are also called directly from the proto collection.
 * Leaf types come back untouched, and generic, builtin-reference, any and unknown types are sent
 * to unexpected().
 */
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

internal fun Type.doCollectType(tc: TypeCollector): Type =
    when (this) {
        is MetaType -> {
            // Only the wrapped type is visited; the MetaType itself is returned, not its inner
            // type.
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
            // single() throws unless the list type has exactly one type argument, and the same
            // holds for set, symbol and legacy option.
            typeArguments.single().collectTypeInstanceRef(tc); this
        }
        is SetType -> {
            typeArguments.single().collectTypeInstanceRef(tc); this
        }
        is MapType -> {
            // Only the first and last type arguments are visited, so a map with one argument
            // visits it twice.
            typeArguments.first().collectTypeInstanceRef(tc)
            typeArguments.last().collectTypeInstanceRef(tc)
            this
        }
        is SymbolType -> {
            typeArguments.single().collectTypeInstanceRef(tc); this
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
            // Disjoint members use collectTypeRef rather than the instance-reference form used for
            // union members.
            types.forEach { it.collectTypeRef(tc) }
            this
        }
        is GenericType,
        is BuiltinReferenceType,
        is AnyType,
        is UnknownType,
        -> {
            // These kinds must already have been resolved or rejected before collection, so
            // meeting one here is treated as an error.
            this.unexpected()
        }
        is LegacyOptionType -> {
            typeArguments.single().collectTypeInstanceRef(tc); this
        }
    }

fun StructType.collectStructType(tc: TypeCollector): StructType {
    // Members are visited before type arguments, and both run in list order.
    members.forEach { it.collectMember(tc) }
    typeArguments.forEach { it.collectTypeInstanceRef(tc) }
    return this
}

fun ProtocolType.collectProtocolType(tc: TypeCollector): ProtocolType {
    // Visit order: parameters, fields, actions, methods, then the states type.
    parameters.forEach { it.collectParameter(tc) }
    fields.forEach { it.collectMember(tc) }
    actions.forEach { it.collectAction(tc) }
    methods.forEach { it.collectMethod(tc) }
    states.collectTypeInstanceRef(tc)
    return this
}

internal fun ActionType.collectActionType(tc: TypeCollector): ActionType {
    parameters.forEach { it.collectParameter(tc) }
    returnType.collectTypeInstanceRef(tc)
    return this
}

internal fun FunctionType.collectFunctionType(tc: TypeCollector): FunctionType {
    parameters.forEach { it.collectParameter(tc) }
    result.collectTypeInstanceRef(tc)
    // A null receiver is skipped; parameters and the result are always visited.
    receiver?.also { it.collectTypeInstanceRef(tc) }
    return this
}

internal fun NotificationType.collectNotificationType(tc: TypeCollector): NotificationType {
    // A notification visits nothing of its own and delegates entirely to its function type.
    function.collectFunctionType(tc)
    return this
}

/**
 * This also serves CollectionDataType: doCollectType casts the result back, which is valid because
 * the receiver itself is returned.
 */
fun UnionType.collectUnionType(tc: TypeCollector): UnionType {
    types.forEach { it.collectTypeInstanceRef(tc) }
    typeArguments.forEach { it.collectTypeInstanceRef(tc) }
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

/**
 * Actions and plain members are handled the same way, by visiting their type with collectTypeRef.
 */
private fun Action.collectAction(tc: TypeCollector): Action {
    type.collectTypeRef(tc)
    return this
}

private fun Member.collectMemberImpl(tc: TypeCollector): Member {
    type.collectTypeRef(tc)
    return this
}

/**
 * A method is handled like a member: only its type is visited, through collectTypeRef.
 */
private fun Method.collectMethod(tc: TypeCollector): Method {
    type.collectTypeRef(tc)
    return this
}
