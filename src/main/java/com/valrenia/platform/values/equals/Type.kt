/*
 * Decides whether two types or type references are structurally equal. eqType dispatches on the
 * left type's class. Composite kinds go to a dedicated comparer that checks the name first and
 * then lists of members, parameters or references through eqList; leaf kinds such as text or
 * number match on class alone. eqTypeRef does the same for references and recurses into itself,
 * eqProtoRef and eqTypeParameter. The prototype and op comparers reach these functions through
 * actualType and type fields. Kinds that cannot be compared raise IllegalStateException through
 * error().
 */
package com.valrenia.platform.values.equals

import com.valrenia.npl.lang.ActionType
import com.valrenia.npl.lang.AnyType
import com.valrenia.npl.lang.AnyTypeRef
import com.valrenia.npl.lang.AutoTypeRef
import com.valrenia.npl.lang.BlobType
import com.valrenia.npl.lang.BooleanType
import com.valrenia.npl.lang.BuiltinReferenceType
import com.valrenia.npl.lang.CollectionDataType
import com.valrenia.npl.lang.CollectionType
import com.valrenia.npl.lang.DateTimeType
import com.valrenia.npl.lang.DirectMetaTypeRef
import com.valrenia.npl.lang.DirectTypeInstanceRef
import com.valrenia.npl.lang.DisjointType
import com.valrenia.npl.lang.DisjointTypeRef
import com.valrenia.npl.lang.DurationType
import com.valrenia.npl.lang.EnumType
import com.valrenia.npl.lang.FunctionType
import com.valrenia.npl.lang.FunctionalTypeRef
import com.valrenia.npl.lang.GenericTypeRef
import com.valrenia.npl.lang.IdentifierType
import com.valrenia.npl.lang.LegacyOptionType
import com.valrenia.npl.lang.ListType
import com.valrenia.npl.lang.MapType
import com.valrenia.npl.lang.MetaType
import com.valrenia.npl.lang.NameType
import com.valrenia.npl.lang.NotificationType
import com.valrenia.npl.lang.NumberType
import com.valrenia.npl.lang.Parameter
import com.valrenia.npl.lang.PartyType
import com.valrenia.npl.lang.PeriodType
import com.valrenia.npl.lang.PositionalSubstituteRef
import com.valrenia.npl.lang.ProtoRef
import com.valrenia.npl.lang.ProtocolType
import com.valrenia.npl.lang.SetType
import com.valrenia.npl.lang.StateType
import com.valrenia.npl.lang.StatesType
import com.valrenia.npl.lang.StructType
import com.valrenia.npl.lang.SymbolType
import com.valrenia.npl.lang.TestType
import com.valrenia.npl.lang.TextType
import com.valrenia.npl.lang.Type
import com.valrenia.npl.lang.TypeParameter
import com.valrenia.npl.lang.TypeRef
import com.valrenia.npl.lang.TypeSubstitutionRef
import com.valrenia.npl.lang.UnacceptableTypeRef
import com.valrenia.npl.lang.UnionType
import com.valrenia.npl.lang.UnitType
import com.valrenia.npl.lang.UnknownType
import com.valrenia.npl.lang.UnknownTypeRef

/**
 * Function types match on name, type parameters, parameters and result, the optional receiver
 * through eqOpt, the annotations by plain equality, and the vararg flag.
 */
fun eqFunctionType(l: FunctionType, r: FunctionType): Boolean = l === r || (
    eqString(l.name, r.name) &&
        eqList(l.typeParameters, r.typeParameters, ::eqTypeParameter) &&
        eqList(l.parameters, r.parameters, ::eqParameter) &&
        eqTypeRef(l.result, r.result) &&
        eqOpt(l.receiver, r.receiver) { left, right -> eqTypeRef(left, right) } &&
        l.annotations == r.annotations &&
        eqBoolean(l.isVararg, r.isVararg)
    )

/**
 * actionParties() yields pairs of a name and a flag, compared as an ordered list through eqPair
 * with eqString and eqBoolean.
 */
fun eqActionType(l: ActionType, r: ActionType): Boolean = l === r || (
    eqString(l.name, r.name) &&
        eqList(l.actionParties(), r.actionParties()) { left, right -> eqPair(left, right, ::eqString, ::eqBoolean) } &&
        eqBoolean(l.unanimous, r.unanimous) &&
        eqList(l.parameters, r.parameters, ::eqParameter) &&
        eqTypeRef(l.returnType, r.returnType)
    )

fun eqStructType(l: StructType, r: StructType): Boolean = l === r || (
    eqString(l.name, r.name) &&
        eqList(l.members, r.members, ::eqMember) &&
        eqList(l.typeArguments, r.typeArguments) { left, right -> eqTypeRef(left, right) }
    )

fun eqEnumType(l: EnumType, r: EnumType): Boolean = l === r || (
    eqString(l.name, r.name) &&
        eqList(l.variants, r.variants, ::eqString)
    )

/**
 * The state values are compared in order with Value eq.
 */
fun eqStatesType(l: StatesType, r: StatesType): Boolean = l === r || (
    eqString(l.name, r.name) &&
        eqList(l.values, r.values) { left, right -> left eq right }
    )

/**
 * A protocol matches only when every listed part agrees in order, with actions going through
 * eqAction and methods through eqMethod, and the states references are also equal.
 */
fun eqProtocolType(l: ProtocolType, r: ProtocolType): Boolean = l === r || (
    eqString(l.name, r.name) &&
        eqList(l.parties, r.parties, ::eqString) &&
        eqList(l.parameters, r.parameters, ::eqParameter) &&
        eqList(l.fields, r.fields, ::eqMember) &&
        eqList(l.actions, r.actions, ::eqAction) &&
        eqList(l.methods, r.methods, ::eqMethod) &&
        eqTypeRef(l.states, r.states) &&
        l.annotations == r.annotations
    )

/**
 * A notification type is equal exactly when its wrapped function types are.
 */
fun eqNotificationType(l: NotificationType, r: NotificationType): Boolean = l === r || (
    eqFunctionType(l.function, r.function)
    )

fun eqUnionType(l: UnionType, r: UnionType): Boolean = l === r || (
    eqString(l.name, r.name) &&
        eqList(l.types, r.types) { left, right -> eqTypeRef(left, right) }
    )

fun eqIdentifierType(l: IdentifierType, r: IdentifierType): Boolean = l === r || (
    eqString(l.name, r.name)
    )

/**
 * The first matching is-check wins, so a type implementing two listed classes is compared by the
 * earlier branch. MapType expects two type arguments; the other generic kinds use the default of
 * one. A class not listed falls to else and throws rather than returning false.
 */
fun eqType(l: Type, r: Type): Boolean = l === r || when (l) {
    is MetaType -> r is MetaType && eqType(l.type, r.type)
    is ListType -> r is ListType && eqTypeArguments(left = l, right = r)
    is MapType -> r is MapType && eqTypeArguments(2, l, r)
    is SetType -> r is SetType && eqTypeArguments(left = l, right = r)
    is NameType -> r is NameType && eqString(l.name, r.name)
    is SymbolType -> r is SymbolType && eqTypeArguments(left = l, right = r)
    is NotificationType -> r is NotificationType && eqNotificationType(l, r)
    is FunctionType -> r is FunctionType && eqFunctionType(l, r)
    is ActionType -> r is ActionType && eqActionType(l, r)
    is StructType -> r is StructType && eqStructType(l, r)
    is StateType -> r is StateType
    is StatesType -> r is StatesType && eqStatesType(l, r)
    is ProtocolType -> r is ProtocolType && eqProtocolType(l, r)
    is TextType -> r is TextType
    is PartyType -> r is PartyType
    is BlobType -> r is BlobType
    is BooleanType -> r is BooleanType
    is DurationType -> r is DurationType
    is PeriodType -> r is PeriodType
    is DateTimeType -> r is DateTimeType
    is NumberType -> r is NumberType
    is AnyType -> r is AnyType
    is UnitType -> r is UnitType
    is DisjointType -> r is DisjointType && eqList(l.types, r.types) { left, right -> eqTypeRef(left, right) }
    is UnknownType -> r is UnknownType
    is TestType -> r is TestType
    is UnionType -> r is UnionType && eqUnionType(l, r)
    is IdentifierType -> r is IdentifierType && eqIdentifierType(l, r)
    is EnumType -> r is EnumType && eqEnumType(l, r)
    is BuiltinReferenceType -> r is BuiltinReferenceType
    is CollectionDataType -> r is CollectionDataType && eqTypeArguments(left = l, right = r)
    is LegacyOptionType -> r is LegacyOptionType && eqTypeArguments(left = l, right = r)
    else -> error("Unexpected type ${l::class}")
}

/**
 * The when has no else, so it covers every TypeRef kind. UnacceptableTypeRef, DisjointTypeRef and
 * AutoTypeRef throw unless both sides are the same instance. Any two TypeSubstitutionRef values
 * are equal without their contents being looked at.
 */
fun eqTypeRef(l: TypeRef, r: TypeRef): Boolean = l === r || when (l) {
    is DirectMetaTypeRef -> r is DirectMetaTypeRef &&
        eqString(l.name, r.name)
    is DirectTypeInstanceRef -> r is DirectTypeInstanceRef &&
        eqTypeRef(l.ref, r.ref)
    is ProtoRef -> r is ProtoRef &&
        eqProtoRef(l, r)
    is GenericTypeRef -> r is GenericTypeRef &&
        eqTypeParameter(l.typeParameter, r.typeParameter)
    is UnacceptableTypeRef -> error("Cannot compare $l and $r")
    // AnyTypeRef and UnknownTypeRef are matched as objects by equality rather than with is, and
    // the right side must equal the same object.
    AnyTypeRef -> r == AnyTypeRef
    UnknownTypeRef -> r == UnknownTypeRef
    is PositionalSubstituteRef -> r is PositionalSubstituteRef &&
        eqList(l.typeArguments, r.typeArguments) { left, right -> eqTypeRef(left, right) }
    is TypeSubstitutionRef -> r is TypeSubstitutionRef
    is DisjointTypeRef -> error("Cannot compare $l and $r")
    is FunctionalTypeRef -> r is FunctionalTypeRef &&
        eqList(l.parameters, r.parameters) { left, right -> eqTypeRef(left, right) } &&
        eqTypeRef(l.returnType, r.returnType) &&
        eqOpt(l.receiver, r.receiver) { left, right -> eqTypeRef(left, right) }

    is AutoTypeRef ->
        // We should never compare this value, so if we do something is wrong.
        error("Cannot compare $l and $r")
}

/**
 * A generic parameter is identified by its owning type's name together with its template name.
 */
fun eqTypeParameter(l: TypeParameter, r: TypeParameter): Boolean = l === r || (
    eqString(l.parentTypeName, r.parentTypeName) &&
        eqString(l.templateName, r.templateName)
    )

/**
 * The parameter type is compared only by its typeId string, not structurally through eqTypeRef.
 */
fun eqParameter(l: Parameter, r: Parameter): Boolean = l === r || (
    eqString(l.name, r.name) &&
        eqString(l.type.typeId, r.type.typeId) &&
        eqBoolean(l.optional, r.optional)
    )

/**
 * Prototype references match on prototypeId alone.
 */
fun eqProtoRef(l: ProtoRef, r: ProtoRef): Boolean = l === r || (
    eqString(l.prototypeId, r.prototypeId)
    )

// Both types must carry exactly expectedSize type arguments, compared pairwise.
fun eqTypeArguments(expectedSize: Int = 1, left: Type, right: Type): Boolean =
    if (left.typeArguments.size == expectedSize && right.typeArguments.size == expectedSize) {
        // This is reached only when both sides hold exactly expectedSize arguments, so zip pairs
        // all of them. For a MapType with arguments [text, number] on both sides, text is compared
        // with text and number with number.
        left.typeArguments.zip(right.typeArguments).all { (l, r) -> eqTypeRef(l, r) }
    } else {
        // A count mismatch on either side gives false without comparing, and so do two list types
        // that both have zero arguments.
        false
    }
