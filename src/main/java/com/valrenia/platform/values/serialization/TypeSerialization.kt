/*
 * Converts the language's type model, meaning Type definitions and TypeRef references, into
 * protobuf messages from TypeOuterClass and StateOuter. doSerializeType and the public
 * serializeXType functions build a TypeOuterClass.Type and wrap it in a TypeRepr. serializeTypeRef
 * dispatches on each reference kind and recurses into nested references and type arguments. A
 * named meta type reference serializes only as its qualified name; its full definition is built
 * inside a lambda handed to the shared SerializationContext through memoizeTypeRef. Kinds with no
 * mapping throw SerializationException carrying the class's simple name.
 */
package com.valrenia.platform.values.serialization

import com.valrenia.npl.lang.ActionType
import com.valrenia.npl.lang.Annotation
import com.valrenia.npl.lang.AnyType
import com.valrenia.npl.lang.AnyTypeRef
import com.valrenia.npl.lang.AutoTypeRef
import com.valrenia.npl.lang.BlobType
import com.valrenia.npl.lang.BooleanType
import com.valrenia.npl.lang.CollectionDataType
import com.valrenia.npl.lang.DateTimeType
import com.valrenia.npl.lang.DirectMetaTypeRef
import com.valrenia.npl.lang.DirectTypeInstanceRef
import com.valrenia.npl.lang.DisjointType
import com.valrenia.npl.lang.DisjointTypeRef
import com.valrenia.npl.lang.DurationType
import com.valrenia.npl.lang.EnumType
import com.valrenia.npl.lang.FunctionType
import com.valrenia.npl.lang.FunctionalTypeRef
import com.valrenia.npl.lang.GenericType
import com.valrenia.npl.lang.GenericTypeRef
import com.valrenia.npl.lang.IdentifierType
import com.valrenia.npl.lang.LegacyOptionType
import com.valrenia.npl.lang.ListType
import com.valrenia.npl.lang.LocalDateType
import com.valrenia.npl.lang.MapType
import com.valrenia.npl.lang.MetaType
import com.valrenia.npl.lang.MetaTypeRef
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
import com.valrenia.npl.lang.StateValue
import com.valrenia.npl.lang.StatesType
import com.valrenia.npl.lang.StructType
import com.valrenia.npl.lang.SymbolType
import com.valrenia.npl.lang.TestType
import com.valrenia.npl.lang.TextType
import com.valrenia.npl.lang.Type
import com.valrenia.npl.lang.TypeInstanceRef
import com.valrenia.npl.lang.TypeRef
import com.valrenia.npl.lang.TypeSubstitutionRef
import com.valrenia.npl.lang.UnacceptableTypeRef
import com.valrenia.npl.lang.UnionType
import com.valrenia.npl.lang.UnitType
import com.valrenia.npl.lang.UnknownType
import com.valrenia.npl.lang.UnknownTypeRef
import com.valrenia.proto.StateOuter
import com.valrenia.proto.TypeOuterClass

/**
 * The parameter's name becomes the key, and its type goes through serializeTypeRef, so nested
 * references take the same dispatch as every other reference.
 */
private fun Parameter.serializeParameter(ctx: SerializationContext): TypeOuterClass.Parameter =
    TypeOuterClass.Parameter.newBuilder()
        .setKey(this.name)
        .setType(this.type.serializeTypeRef(ctx))
        .setOptional(this.optional)
        .build()

/**
 * The first element of the pair is written as the party and the second as the external flag.
 */
private fun Pair<String, Boolean>.serializePartyAccess(): TypeOuterClass.PartyAccess =
    TypeOuterClass.PartyAccess.newBuilder()
        .setParty(this.first)
        .setExternal(this.second)
        .build()

/**
 * Shared by the list, set, symbol and legacy option kinds, which each pass their only type
 * argument.
 */
private fun subType(type: TypeInstanceRef, ctx: SerializationContext): TypeOuterClass.SubType =
    TypeOuterClass.SubType.newBuilder()
        .setSubType(type.serializeTypeInstanceRef(ctx))
        .build()

/**
 * The caller passes the first and last type arguments, so a map with arguments [K, V] gets K as
 * its key type and V as its value type.
 */
private fun mapType(
    keyType: TypeInstanceRef,
    valueType: TypeInstanceRef,
    ctx: SerializationContext,
): TypeOuterClass.MapType =
    TypeOuterClass.MapType.newBuilder()
        .setKeyType(keyType.serializeTypeInstanceRef(ctx))
        .setValueType(valueType.serializeTypeInstanceRef(ctx))
        .build()

/**
 * Reused for NameType, GenericType, GenericTypeRef and ProtoRef, which all serialize to nothing
 * but a name.
 */
private fun nameType(name: String): TypeOuterClass.NameType =
    TypeOuterClass.NameType.newBuilder()
        .setName(name)
        .build()

/**
 * The receiver is set only when present, because a protobuf Java builder setter throws on null.
 * Type parameters are not written here; the callers add them to the enclosing Type.
 */
private fun functionType(ft: FunctionType, ctx: SerializationContext): TypeOuterClass.FunctionType =
    TypeOuterClass.FunctionType.newBuilder()
        .setName(ft.name)
        .addAllParameters(ft.parameters.map { it.serializeParameter(ctx) })
        .setResult(ft.result.serializeTypeInstanceRef(ctx))
        .nullable(TypeOuterClass.FunctionType.Builder::setReceiver, ft.receiver?.serializeTypeInstanceRef(ctx))
        .addAllAnnotations(ft.annotations.map(Annotation::serializeAnnotation))
        .setIsVararg(ft.isVararg)
        .build()

/**
 * Party access comes from actionParties() as (party, external) pairs, one PartyAccess message per
 * pair, in the same order.
 */
private fun actionType(at: ActionType, ctx: SerializationContext): TypeOuterClass.ActionType =
    TypeOuterClass.ActionType.newBuilder()
        .setName(at.name)
        .addAllPartyAccess(at.actionParties().map { it.serializePartyAccess() })
        .setUnanimous(at.unanimous)
        .addAllParameters(at.parameters.map { it.serializeParameter(ctx) })
        .setReturnType(at.returnType.serializeTypeInstanceRef(ctx))
        .build()

/**
 * Produces a MembersType message holding the struct's name and members only. The struct's type
 * parameters are added to the outer Type by the caller, either serializeStructType or
 * doSerializeType's typeParameters argument.
 */
private fun structType(st: StructType, ctx: SerializationContext): TypeOuterClass.MembersType =
    TypeOuterClass.MembersType
        .newBuilder()
        .setName(st.name)
        .addAllMembers(st.members.map { it.serializeMember(ctx) })
        .build()

/**
 * Carries no fields; setting this message on a Type only marks the kind.
 */
private fun stateType(): StateOuter.StateType = StateOuter.StateType.newBuilder().build()

/**
 * State values are serialized in their declared order, with no SerializationContext, because none
 * of these fields need one.
 */
private fun statesType(st: StatesType): StateOuter.StatesType =
    StateOuter.StatesType
        .newBuilder()
        .addAllValues(st.values.map(StateValue::serializeStateValue))
        .setName(st.name)
        .build()

/**
 * The states field is a single serialized type reference, not a list. hasAnnotations is always set
 * to true, even when the annotations list is empty.
 */
private fun protocolType(pt: ProtocolType, ctx: SerializationContext): TypeOuterClass.ProtocolType =
    TypeOuterClass.ProtocolType.newBuilder()
        .setName(pt.name)
        .addAllParties(pt.parties.map(String::serializeParty))
        .addAllFields(pt.fields.map { it.serializeMember(ctx) })
        .addAllParameters(pt.parameters.map { it.serializeParameter(ctx) })
        .addAllActions(pt.actions.map { it.serializeAction(ctx) })
        .setStates(pt.states.serializeTypeInstanceRef(ctx))
        .addAllAnnotations(pt.annotations.map(Annotation::serializeAnnotation))
        .addAllMethods(pt.methods.map { it.serializeMethod(ctx) })
        .setHasAnnotations(true)
        .build()

/**
 * Also used for CollectionDataType. Declared type parameter names go into newTypeParameters, while
 * the serialized type arguments go into the typeParameters field.
 */
private fun unionType(un: UnionType, ctx: SerializationContext): TypeOuterClass.UnionType =
    TypeOuterClass.UnionType.newBuilder()
        .setName(un.name)
        .addAllTypes(un.types.map { it.serializeTypeRef(ctx) })
        .addAllNewTypeParameters(un.typeParameters.map { it.name })
        .addAllTypeParameters(un.typeArguments.map { it.serializeTypeInstanceRef(ctx) })
        .build()

/**
 * Only the identifier type's name is written.
 */
private fun identifierType(identifierType: IdentifierType): TypeOuterClass.IdentifierType =
    TypeOuterClass.IdentifierType.newBuilder()
        .setName(identifierType.name)
        .build()

/**
 * Variant names are copied as given, keeping their order.
 */
private fun enumType(enumType: EnumType): TypeOuterClass.EnumType =
    TypeOuterClass.EnumType.newBuilder()
        .setName(enumType.name)
        .addAllVariants(enumType.variants)
        .build()

/**
 * Starts with an empty type-parameter list, so a top-level type carries no parameter names except
 * those a FunctionType adds for itself.
 */
fun Type.serializeType(ctx: SerializationContext): TypeOuterClass.TypeRepr =
    this.doSerializeType(ctx, emptyList()).typeReprOf()

/**
 * The given parameter names are written to the Type before the dispatch. When called from
 * serializeMetaTypeRef they are the reference's own parameter names, and a MetaType passes the
 * same list down to its inner Type.
 */
fun Type.doSerializeType(ctx: SerializationContext, typeParameters: List<String>): TypeOuterClass.Type {
    val typeBuilder = TypeOuterClass.Type.newBuilder()
    typeBuilder.addAllTypeParams(typeParameters)
    // Kotlin's when takes the first branch that matches. Because CollectionDataType can be passed
    // to unionType, it is a UnionType subtype, and its earlier branch gives it the
    // collectionDataType field instead of unionType. The single() calls throw unless there is
    // exactly one type argument.
    return when (this) {
        is MetaType ->
            typeBuilder
                .setNewMetaType(
                    TypeOuterClass.MetaType.newBuilder()
                        .setType(this.type.doSerializeType(ctx, typeParameters)),
                )
        is ListType -> typeBuilder.setListType(subType(this.typeArguments.single(), ctx))
        is SetType -> typeBuilder.setSetType(subType(this.typeArguments.single(), ctx))
        is MapType -> typeBuilder.setMapType(mapType(this.typeArguments.first(), this.typeArguments.last(), ctx))
        is NameType -> typeBuilder.setNameType(nameType(this.name))
        is SymbolType -> typeBuilder.setSymbolType(subType(this.typeArguments.single(), ctx))
        is FunctionType ->
            typeBuilder
                .setFunctionType(functionType(this, ctx))
                .also { f ->
                    // Only fall back to the function's own type parameters when none were passed in
                    if (f.typeParamsCount == 0) {
                        // Worked example: through serializeType, which passes an empty list, a
                        // function with template T gets typeParams [T]. Through a meta reference
                        // with parameters [A], it keeps [A] and its own templates are not added.
                        f.addAllTypeParams(this.typeParameters.map { p -> p.templateName })
                    }
                }
        is ActionType -> typeBuilder.setActionType(actionType(this, ctx))
        is StructType -> typeBuilder.setStructType(structType(this, ctx))
        is StateType -> typeBuilder.setStateType(stateType())
        is StatesType -> typeBuilder.setStatesType(statesType(this))
        is ProtocolType -> typeBuilder.setProtocolType(protocolType(this, ctx))
        is TextType -> typeBuilder.setTextType(empty)
        is PartyType -> typeBuilder.setPartyType(empty)
        is BlobType -> typeBuilder.setBlobType(empty)
        is BooleanType -> typeBuilder.setBooleanType(empty)
        is DurationType -> typeBuilder.setDurationType(empty)
        is PeriodType -> typeBuilder.setPeriodType(empty)
        is DateTimeType -> typeBuilder.setDateTimeType(empty)
        is LocalDateType -> typeBuilder.setLocalDateType(empty)
        is NumberType -> typeBuilder.setNumberType(empty)
        is AnyType -> typeBuilder.setAnyType(empty)
        is UnitType -> typeBuilder.setUnitType(empty)
        is TestType -> typeBuilder.setTestType(empty)
        is DisjointType -> typeBuilder.setDisjointType(
            TypeOuterClass.DisjointType.newBuilder().addAllTypes(this.types.map { it.serializeTypeRef(ctx) }),
        )
        is NotificationType ->
            typeBuilder.setNotificationType(
                TypeOuterClass.NotificationType.newBuilder().setFunction(this.function.serializeFunctionType(ctx)),
            )
        is UnknownType -> typeBuilder.setUnknownType(empty)
        is CollectionDataType -> typeBuilder.setCollectionDataType(
            unionType(this, ctx),
        )
        is UnionType -> typeBuilder.setUnionType(unionType(this, ctx))
        is EnumType -> typeBuilder.setEnumType(enumType(this))
        is GenericType -> typeBuilder.setGenericType(nameType(this.name))
        is IdentifierType -> typeBuilder.setIdentifierType(identifierType(this))
        is LegacyOptionType -> typeBuilder.setOptionType(subType(this.typeArguments.single(), ctx))
        else -> throw SerializationException(this::class.java.simpleName)
    }.build()
}

/**
 * Delegates to the general dispatch. Inside serializeTypeRef's DirectTypeInstanceRef branch, the
 * smart cast makes Kotlin statically pick the more specific DirectTypeInstanceRef overload below,
 * so that branch does not loop back here.
 */
fun TypeInstanceRef.serializeTypeInstanceRef(ctx: SerializationContext): TypeOuterClass.TypeRepr =
    this.serializeTypeRef(ctx)

/**
 * Works like the TypeInstanceRef overload: the DirectMetaTypeRef branch of serializeTypeRef
 * resolves to the overload that takes a DirectMetaTypeRef receiver.
 */
fun MetaTypeRef.serializeMetaTypeRef(ctx: SerializationContext): TypeOuterClass.TypeRepr = this.serializeTypeRef(ctx)

/**
 * The when has no else branch, so as an expression it compiles only if these branches cover every
 * TypeRef subtype. AutoTypeRef adds no wrapper of its own and serializes its actualRef directly.
 * UnacceptableTypeRef always throws SerializationException.
 */
fun TypeRef.serializeTypeRef(ctx: SerializationContext): TypeOuterClass.TypeRepr =
    when (this) {
        is AutoTypeRef -> this.actualRef.serializeTypeRef(ctx)
        is DirectMetaTypeRef ->
            TypeOuterClass.TypeRepr.newBuilder()
                .setMetaTypeRef(this.serializeMetaTypeRef(ctx))
                .build()
        is DirectTypeInstanceRef ->
            TypeOuterClass.TypeRepr.newBuilder()
                .setTypeInstanceRef(this.serializeTypeInstanceRef(ctx))
                .build()
        is GenericTypeRef ->
            TypeOuterClass.TypeRepr.newBuilder()
                .setGenericType(nameType(this.name))
                .build()
        is ProtoRef ->
            TypeOuterClass.TypeRepr.newBuilder()
                .setProtoRef(nameType(this.name))
                .build()
        is UnknownTypeRef ->
            TypeOuterClass.TypeRepr.newBuilder()
                .setUnknownTypeRef(empty)
                .build()
        is PositionalSubstituteRef ->
            TypeOuterClass.TypeRepr.newBuilder()
                .setPositionalSubstituteRef(serializeTypePositionalSubstitute(this, ctx))
                .build()
        is TypeSubstitutionRef ->
            TypeOuterClass.TypeRepr.newBuilder()
                .setTypeSubstitutionRef(serializeTypeSubstitutionRef(this, ctx))
                .build()
        is FunctionalTypeRef ->
            TypeOuterClass.TypeRepr.newBuilder()
                .setFunctionalRef(serializeFunctionalRef(this, ctx))
                .build()
        is DisjointTypeRef ->
            TypeOuterClass.TypeRepr.newBuilder()
                .setDisjointTypeRef(
                    TypeOuterClass.DisjointTypeRef.newBuilder()
                        .addAllType(this.types.map { it.serializeTypeRef(ctx) })
                        .build(),
                )
                .build()
        // This branch has no is, so it compares by equality against the AnyTypeRef object itself
        // rather than testing a subtype.
        AnyTypeRef ->
            TypeOuterClass.TypeRepr.newBuilder()
                .setAnyTypeRef(empty)
                .build()
        is UnacceptableTypeRef -> throw SerializationException(this::class.java.simpleName)
    }

/**
 * Parameters are serialized as plain type references, while the receiver and result go through the
 * instance-reference path. A missing receiver leaves that field unset.
 */
private fun serializeFunctionalRef(ref: FunctionalTypeRef, ctx: SerializationContext): TypeOuterClass.FunctionalRef =
    TypeOuterClass.FunctionalRef.newBuilder()
        .nullable(TypeOuterClass.FunctionalRef.Builder::setReceiver, ref.receiver?.serializeTypeInstanceRef(ctx))
        .addAllParameters(ref.parameters.map { it.serializeTypeRef(ctx) })
        .setResult(ref.returnType.serializeTypeInstanceRef(ctx))
        .build()

/**
 * Wraps the underlying reference together with a map from each generic's name to the type it is
 * bound to.
 */
private fun serializeTypeSubstitutionRef(
    ref: TypeSubstitutionRef,
    ctx: SerializationContext,
): TypeOuterClass.TypeSubstitutionRef =
    TypeOuterClass.TypeSubstitutionRef.newBuilder()
        .setRef(ref.ref.serializeTypeRef(ctx))
        .putAllSubstitution(
            ref.genericSubstitutor.genericsMatch.map {
                // Keys are generic names, so if two matched generics share a name, toMap keeps the
                // last one: pairs (T to Int) and (T to Text) give the map {T: Text}.
                it.key.name to it.value.serializeTypeInstanceRef(ctx)
            }.toMap(),
        )
        .build()

/**
 * Positional arguments keep their order, so position i in the message matches the i-th parameter
 * of the referenced meta type.
 */
private fun serializeTypePositionalSubstitute(
    ref: PositionalSubstituteRef,
    ctx: SerializationContext,
): TypeOuterClass.PositionalSubstituteRef =
    TypeOuterClass.PositionalSubstituteRef.newBuilder()
        .addAllPositionalArguments(ref.typeArguments.map { it.serializeTypeInstanceRef(ctx) })
        .setRef(ref.metaTypeRef.serializeTypeRef(ctx))
        .build()

/**
 * The full definition is built only inside the lambda handed to ctx.memoizeTypeRef, together with
 * this reference's parameter names. Whether and when that lambda runs is up to ctx, and the
 * returned message holds only the qualified name.
 */
fun DirectMetaTypeRef.serializeMetaTypeRef(ctx: SerializationContext): TypeOuterClass.MetaTypeRef {
    // Must run before the name-only message is returned, so the definition is offered to ctx on
    // every path that serializes this reference.
    ctx.memoizeTypeRef(this) {
        this.actualType.doSerializeType(ctx, this.typeParameters.map { p -> p.name })
    }
    return TypeOuterClass.MetaTypeRef.newBuilder()
        .setQualifiedName(this.name)
        .build()
}

/**
 * Only the underlying ref is serialized, so a nested DirectMetaTypeRef still goes through the
 * memoizing path.
 */
fun DirectTypeInstanceRef.serializeTypeInstanceRef(ctx: SerializationContext): TypeOuterClass.TypeInstanceRef =
    TypeOuterClass.TypeInstanceRef.newBuilder()
        .setRef(this.ref.serializeTypeRef(ctx))
        .build()

/**
 * Puts a fully built Type into the type field of a new TypeRepr.
 */
private fun TypeOuterClass.Type.typeReprOf(): TypeOuterClass.TypeRepr =
    TypeOuterClass.TypeRepr.newBuilder()
        .setType(this)
        .build()

/**
 * Carries no type parameters, unlike the function and struct variants below.
 */
fun ActionType.serializeActionType(ctx: SerializationContext): TypeOuterClass.TypeRepr =
    TypeOuterClass.Type.newBuilder()
        .setActionType(actionType(this, ctx))
        .build()
        .typeReprOf()

/**
 * Carries no type parameters; the protocol's parameters go into the ProtocolType message itself.
 */
fun ProtocolType.serializeProtocolType(ctx: SerializationContext): TypeOuterClass.TypeRepr =
    TypeOuterClass.Type.newBuilder()
        .setProtocolType(protocolType(this, ctx))
        .build()
        .typeReprOf()

/**
 * The function's own template names are added here unconditionally, unlike the fallback in
 * doSerializeType, which adds them only when no names were passed in.
 */
fun FunctionType.serializeFunctionType(ctx: SerializationContext): TypeOuterClass.TypeRepr =
    TypeOuterClass.Type.newBuilder()
        .setFunctionType(functionType(this, ctx))
        .addAllTypeParams(this.typeParameters.map { it.templateName })
        .build()
        .typeReprOf()

/**
 * The wrapped function is serialized through serializeFunctionType, so its template names are kept
 * on the nested Type.
 */
fun NotificationType.serializeNotificationType(ctx: SerializationContext): TypeOuterClass.TypeRepr =
    TypeOuterClass.Type.newBuilder()
        .setNotificationType(
            TypeOuterClass.NotificationType.newBuilder()
                .setFunction(this.function.serializeFunctionType(ctx)),
        )
        .build()
        .typeReprOf()

/**
 * Adds the struct's own type parameter names, the same ones a meta reference to it would pass to
 * doSerializeType.
 */
fun StructType.serializeStructType(ctx: SerializationContext): TypeOuterClass.TypeRepr =
    TypeOuterClass.Type.newBuilder()
        .addAllTypeParams(this.typeParameters.map { it.name })
        .setStructType(structType(this, ctx))
        .build()
        .typeReprOf()

/**
 * States types need no SerializationContext, because statesType reads only names and state values.
 */
fun StatesType.serializeStatesType(): TypeOuterClass.TypeRepr =
    TypeOuterClass.Type.newBuilder()
        .setStatesType(statesType(this))
        .build()
        .typeReprOf()

/**
 * Same path as the UnionType branch of doSerializeType, but with no type parameter names on the
 * outer Type.
 */
fun UnionType.serializeUnionType(ctx: SerializationContext): TypeOuterClass.TypeRepr =
    TypeOuterClass.Type.newBuilder()
        .setUnionType(unionType(this, ctx))
        .build()
        .typeReprOf()

/**
 * Needs no context, because an identifier type serializes only its name.
 */
fun IdentifierType.serializeIdentifierType(): TypeOuterClass.TypeRepr =
    TypeOuterClass.Type.newBuilder()
        .setIdentifierType(identifierType(this))
        .build()
        .typeReprOf()

/**
 * Needs no context, because only the name and variant names are written.
 */
fun EnumType.serializeEnumType(): TypeOuterClass.TypeRepr =
    TypeOuterClass.Type.newBuilder()
        .setEnumType(enumType(this))
        .build()
        .typeReprOf()

// Applies the setter only when a value is present, otherwise leaves the receiver unchanged
private fun <T, U> T.nullable(setter: (T, U) -> T, value: U?): T = value?.let { setter(this, it) } ?: this
