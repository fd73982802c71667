/*
 * Converts protobuf type messages (TypeRepr, Type and their nested parts) into the language's
 * TypeRef and Type objects. deserializeTypeRepr dispatches on the representation case and hands
 * full inline types to deserializeType, which recurses back through deserializeTypeInstanceRef for
 * every sub-type, parameter and result. One DeserializationContext is threaded through every call:
 * it resolves meta references by TypeId and memoizes struct and protocol types by id. The typed
 * helpers at the end deserialize a representation and cast its resolved type. Unset cases end in
 * DeserializationException.
 */
package com.valrenia.platform.values.serialization

import com.valrenia.npl.lang.ActionType
import com.valrenia.npl.lang.AnyType
import com.valrenia.npl.lang.AnyTypeRef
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
import com.valrenia.npl.lang.FieldMember
import com.valrenia.npl.lang.FunctionType
import com.valrenia.npl.lang.FunctionalTypeRef
import com.valrenia.npl.lang.GenericSubstitutor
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
import com.valrenia.npl.lang.ProtoId
import com.valrenia.npl.lang.ProtoRef
import com.valrenia.npl.lang.ProtocolType
import com.valrenia.npl.lang.SetType
import com.valrenia.npl.lang.StateType
import com.valrenia.npl.lang.StatesType
import com.valrenia.npl.lang.StructType
import com.valrenia.npl.lang.SymbolType
import com.valrenia.npl.lang.TestType
import com.valrenia.npl.lang.TextType
import com.valrenia.npl.lang.TypeId
import com.valrenia.npl.lang.TypeInstanceRef
import com.valrenia.npl.lang.TypeParameter
import com.valrenia.npl.lang.TypeRef
import com.valrenia.npl.lang.TypeSubstitutionRef
import com.valrenia.npl.lang.UnionType
import com.valrenia.npl.lang.UnitType
import com.valrenia.npl.lang.UnknownType
import com.valrenia.npl.lang.UnknownTypeRef
import com.valrenia.proto.TypeOuterClass
import com.valrenia.proto.TypeOuterClass.Type
import com.valrenia.proto.TypeOuterClass.TypeRepr

/**
 * The type goes through deserializeTypeInstanceRef, so a direct meta reference becomes an instance
 * and any non-instance reference throws.
 */
private fun TypeOuterClass.Parameter.deserializeParameter(ctx: DeserializationContext) =
    Parameter(this.key, this.type.deserializeTypeInstanceRef(ctx), this.optional)

/**
 * When the method flag is set, the first serialized parameter is the receiver. For example,
 * parameters [self, x] yield parameters [x] with receiver self's type, and the receiver field is
 * ignored. A method with no parameters gets a null receiver.
 */
private fun TypeOuterClass.FunctionType.toFunctionType(
    typeParameters: List<String>,
    ctx: DeserializationContext,
): FunctionType {
    // A non-empty typeParams list from the enclosing Type wins over the function's own list. The
    // function's own entries are passed this function so generic references are scoped to it.
    // Entries that do not deserialize to a GenericTypeRef are dropped.
    val deserializedTypeParameters =
        if (typeParameters.isEmpty()) {
            typeParametersList.mapNotNull { tp ->
                (tp.deserializeTypeRepr(ctx, this) as? GenericTypeRef)?.name
            }
        } else {
            typeParameters.map {
                // Only the name of the function-scoped parameter is kept, and it is wrapped again
                // below with the one-argument constructor.
                TypeParameter(this.name, it).name
            }
        }
    // An unset receiver representation gives null rather than an exception.
    val deserializedReceiver = receiver?.deserializeNullableTypeInstanceRef(ctx)
    val deserializedParameters = this.parametersList.map { it.deserializeParameter(ctx) }
    val deserializedResult = this.result.deserializeTypeInstanceRef(ctx)
    return FunctionType(
        this.name,
        deserializedTypeParameters.map { TypeParameter(it) },
        deserializedParameters.drop(if (this.method) 1 else 0),
        deserializedResult,
        if (this.method) {
            deserializedParameters.firstOrNull()?.type
        } else {
            deserializedReceiver
        },
        annotationsList.map { it.deserializeAnnotation() },
        isVararg,
    )
}

/**
 * Fills an already constructed ProtocolType in place instead of returning a new one. PROTOCOL_TYPE
 * calls it inside ctx.memoize right after ProtocolType(id) is created.
 */
private fun toProtocolType(
    pt: ProtocolType,
    protocolType: TypeOuterClass.ProtocolType,
    ctx: DeserializationContext,
) {
    pt.parties = protocolType.partiesList.map { it.party }
    pt.fields = protocolType.fieldsList.map { it.deserializeMember(ctx) }
    pt.parameters = protocolType.parametersList.map { it.deserializeParameter(ctx) }
    pt.methods = protocolType.methodsList.map { it.deserializeMethod(ctx) }
    pt.actions = protocolType.actionsList.map { it.deserializeAction(ctx) }
    // An absent states message reads as a default TypeRepr with TYPEREPR_NOT_SET, so
    // deserializeTypeRepr throws here.
    pt.states = protocolType.states.deserializeTypeInstanceRef(ctx)
    pt.annotations = protocolType.annotationsList.map { it.deserializeAnnotation() }
}

/**
 * Covers absent optional fields: an unset case, or the default instance protobuf returns for a
 * missing message, gives null. Anything else behaves like deserializeTypeInstanceRef.
 */
fun TypeOuterClass.TypeRepr.deserializeNullableTypeInstanceRef(ctx: DeserializationContext): TypeInstanceRef? {
    return when (typeReprCase) {
        TypeOuterClass.TypeRepr.TypeReprCase.TYPEREPR_NOT_SET, null -> null
        else -> deserializeTypeInstanceRef(ctx)
    }
}

/**
 * A DirectMetaTypeRef is turned into an instance with a null argument. Other TypeInstanceRef
 * values pass through unchanged, and any other TypeRef kind throws.
 */
fun TypeOuterClass.TypeRepr.deserializeTypeInstanceRef(ctx: DeserializationContext): TypeInstanceRef {
    return when (val typeRef = deserializeTypeRepr(ctx)) {
        is DirectMetaTypeRef -> typeRef.instance(null)
        is TypeInstanceRef -> typeRef
        else -> throw DeserializationException("TypeInstanceRef", typeRef)
    }
}

/**
 * A DirectTypeInstanceRef is unwrapped to its inner ref. That cast fails with ClassCastException,
 * not DeserializationException, when the inner ref is not a MetaTypeRef.
 */
fun TypeOuterClass.TypeRepr.deserializeMetaTypeRef(ctx: DeserializationContext): MetaTypeRef {
    return when (val typeRef = deserializeTypeRepr(ctx)) {
        is DirectMetaTypeRef -> typeRef
        is FunctionalTypeRef -> typeRef
        is DirectTypeInstanceRef -> typeRef.ref as MetaTypeRef
        else -> throw DeserializationException("MetaTypeRef", typeRef)
    }
}

// `ft` here is only used to instantiate generic type references
fun TypeOuterClass.TypeRepr.deserializeTypeRepr(
    ctx: DeserializationContext,
    ft: TypeOuterClass.FunctionType? = null,
): TypeRef {
    // TYPE_REF and GENERIC_TYPE nested inside a Type are handled here because deserializeType
    // rejects both. Every other inline Type is fully deserialized and returned as its
    // typeInstanceRef.
    return when (typeReprCase) {
        TypeOuterClass.TypeRepr.TypeReprCase.TYPE ->
            when (this.type.typeCase) {
                TypeOuterClass.Type.TypeCase.TYPE_REF ->
                    ProtoRef(
                        ProtoId.parse(this.type.typeRef.name),
                    )
                // With a function message, the parameter is qualified by that function's name.
                // This is how toFunctionType gets type parameters scoped to the function.
                TypeOuterClass.Type.TypeCase.GENERIC_TYPE ->
                    if (ft != null) {
                        GenericTypeRef(TypeParameter(ft.name, this.type.genericType.name))
                    } else {
                        GenericTypeRef(TypeParameter(this.type.genericType.name))
                    }
                else ->
                    this.type
                        .deserializeType(ctx)
                        .typeInstanceRef()
            }
        // The top-level generic case is never scoped, even when ft is passed.
        TypeOuterClass.TypeRepr.TypeReprCase.GENERIC_TYPE ->
            GenericTypeRef(TypeParameter(genericType.name))
        TypeOuterClass.TypeRepr.TypeReprCase.META_TYPE_REF ->
            ctx.typeRef(TypeId.parse(metaTypeRef.qualifiedName))
        // Recurses on the inner representation and wraps the result with a null second argument.
        TypeOuterClass.TypeRepr.TypeReprCase.TYPE_INSTANCE_REF ->
            DirectTypeInstanceRef(typeInstanceRef.ref.deserializeTypeRepr(ctx), null)
        TypeOuterClass.TypeRepr.TypeReprCase.PROTO_REF ->
            ProtoRef(ProtoId.parse(protoRef.name))
        TypeOuterClass.TypeRepr.TypeReprCase.UNKNOWN_TYPE_REF -> UnknownTypeRef
        // The wrapped ref must deserialize to a DirectMetaTypeRef, or the cast throws. Positional
        // arguments keep their serialized order.
        TypeOuterClass.TypeRepr.TypeReprCase.POSITIONAL_SUBSTITUTE_REF ->
            PositionalSubstituteRef(
                positionalSubstituteRef.ref.deserializeTypeRepr(ctx) as DirectMetaTypeRef,
                positionalSubstituteRef.positionalArgumentsList.map {
                    it.deserializeTypeInstanceRef(ctx)
                },
            )
        TypeOuterClass.TypeRepr.TypeReprCase.TYPE_SUBSTITUTION_REF -> {
            val ref = typeSubstitutionRef.ref.deserializeTypeInstanceRef(ctx)
            // Keys that fail isValidTypeParameter are dropped silently before their values are
            // deserialized, so an invalid key's value is never read.
            val substitutor =
                GenericSubstitutor(
                    typeSubstitutionRef.substitutionMap
                        .filterKeys { with(TypeParameter) { it.isValidTypeParameter() } }
                        .mapKeys { TypeParameter(it.key) }
                        .mapValues { it.value.deserializeTypeInstanceRef(ctx) },
                )
            TypeSubstitutionRef(ref, substitutor)
        }
        TypeOuterClass.TypeRepr.TypeReprCase.FUNCTIONAL_REF -> {
            val parameters = functionalRef.parametersList.map { it.deserializeTypeInstanceRef(ctx) }
            val result = functionalRef.result.deserializeTypeInstanceRef(ctx)
            val receiver = functionalRef.receiver?.deserializeNullableTypeInstanceRef(ctx)
            // Same method convention as toFunctionType: the first parameter becomes the receiver,
            // and the serialized receiver is ignored.
            if (functionalRef.isMethod) {
                FunctionalTypeRef(parameters.drop(1), result, parameters.firstOrNull())
            } else {
                FunctionalTypeRef(parameters, result, receiver)
            }
        }
        TypeOuterClass.TypeRepr.TypeReprCase.DISJOINT_TYPE_REF ->
            DisjointTypeRef(
                disjointTypeRef.typeList.map { it.deserializeTypeInstanceRef(ctx) },
            )
        TypeOuterClass.TypeRepr.TypeReprCase.ANY_TYPE_REF -> AnyTypeRef
        // The unset case throws with the case itself in the message.
        TypeOuterClass.TypeRepr.TypeReprCase.TYPEREPR_NOT_SET, null -> throw DeserializationException(
            "TypeRepr",
            typeReprCase,
        )
    }
}

/**
 * Maps each Type case to a language Type. Scalar cases return shared singletons. Compound cases
 * recurse through deserializeTypeInstanceRef, so their sub-types are always instance references.
 */
fun Type.deserializeType(ctx: DeserializationContext): com.valrenia.npl.lang.Type = when (typeCase) {
    Type.TypeCase.ANY_TYPE -> AnyType
    Type.TypeCase.UNIT_TYPE -> UnitType
    Type.TypeCase.TEXT_TYPE -> TextType
    Type.TypeCase.NUMBER_TYPE -> NumberType
    Type.TypeCase.BOOLEAN_TYPE -> BooleanType
    Type.TypeCase.LIST_TYPE -> ListType(listType.subType.deserializeTypeInstanceRef(ctx))
    Type.TypeCase.SET_TYPE -> SetType(setType.subType.deserializeTypeInstanceRef(ctx))
    Type.TypeCase.MAP_TYPE ->
        MapType(
            mapType.keyType.deserializeTypeInstanceRef(ctx),
            mapType.valueType.deserializeTypeInstanceRef(ctx),
        )
    Type.TypeCase.NAME_TYPE -> NameType(nameType.name)
    Type.TypeCase.SYMBOL_TYPE -> SymbolType(symbolType.subType.deserializeTypeInstanceRef(ctx))
    Type.TypeCase.PARTY_TYPE -> PartyType
    Type.TypeCase.DURATION_TYPE -> DurationType
    Type.TypeCase.PERIOD_TYPE -> PeriodType
    Type.TypeCase.DATE_TIME_TYPE -> DateTimeType
    Type.TypeCase.LOCAL_DATE_TYPE -> LocalDateType
    Type.TypeCase.BLOB_TYPE -> BlobType
    Type.TypeCase.DISJOINT_TYPE ->
        DisjointType(
            disjointType.typesList.map { it.deserializeTypeInstanceRef(ctx) },
        )
    Type.TypeCase.TEST_TYPE -> TestType
    // The nested message is a Type, not a TypeRepr, so it recurses into deserializeType directly.
    Type.TypeCase.NEW_META_TYPE -> MetaType(newMetaType.type.deserializeType(ctx))
    // Passes the enclosing Type's typeParams, which take priority over the function message's own
    // list.
    Type.TypeCase.FUNCTION_TYPE -> functionType.toFunctionType(typeParamsList, ctx)
    Type.TypeCase.STATE_TYPE -> StateType
    Type.TypeCase.STATES_TYPE -> StatesType(TypeId.parse(statesType.name), statesType.valuesList.map { it.deserializeStateValue() })
    // The function must resolve to a FunctionType, or the helper's cast throws.
    Type.TypeCase.NOTIFICATION_TYPE -> NotificationType(notificationType.function.deserializeFunctionType(ctx))
    Type.TypeCase.UNKNOWN_TYPE -> UnknownType
    Type.TypeCase.COLLECTION_DATA_TYPE ->
        CollectionDataType(collectionDataType.typeParametersList.single().deserializeTypeInstanceRef(ctx))
    // newTypeParametersList supplies the declared parameters as names. typeParametersList supplies
    // type arguments as instance references.
    Type.TypeCase.UNION_TYPE ->
        UnionType(
            TypeId.parse(unionType.name),
            unionType.typesList.map { it.deserializeTypeInstanceRef(ctx) },
            unionType.newTypeParametersList.map { TypeParameter(it) },
            unionType.typeParametersList.map { it.deserializeTypeInstanceRef(ctx) },
        )
    Type.TypeCase.ENUM_TYPE -> EnumType(TypeId.parse(enumType.name), enumType.variantsList)
    // Without partyAccess entries, the older parties list is used and every party is treated as
    // not external. For example, parties [a, b] give parties [a, b] and externals [false, false].
    // Both lists always have equal length.
    Type.TypeCase.ACTION_TYPE ->
        ActionType(
            TypeId.parse(actionType.name),
            if (actionType.partyAccessList.isEmpty()) {
                actionType.partiesList.map { it.party }
            } else {
                actionType.partyAccessList.map { it.party }
            },
            if (actionType.partyAccessList.isEmpty()) {
                actionType.partiesList.map { false }
            } else {
                actionType.partyAccessList.map { it.external }
            },
            actionType.unanimous,
            actionType.parametersList.map { it.deserializeParameter(ctx) },
            actionType.returnType.deserializeTypeInstanceRef(ctx),
        )
    Type.TypeCase.STRUCT_TYPE -> {
        val id = TypeId.parse(structType.name)
        // Members are deserialized only inside the memoize lambda, so a cached id skips that work.
        // Member types that are meta references become instances through instance(null).
        ctx.memoize(id) {
            val members = structType.membersList.map { it.deserializeMember(ctx) }
            StructType(
                id,
                members.map { member ->
                    when (val t = member.type) {
                        is TypeInstanceRef -> FieldMember(member.name, t, member.public)
                        is MetaTypeRef -> FieldMember(member.name, t.instance(null), member.public)
                    }
                },
                typeParamsList.map { TypeParameter(it) },
            )
        }
    }
    Type.TypeCase.PROTOCOL_TYPE -> {
        val id = TypeId.parse(protocolType.name)
        // Protocol fields are filled after the ProtocolType is created, inside the same memoize
        // call.
        ctx.memoize(id) {
            ProtocolType(id).also { type ->
                toProtocolType(type, this.protocolType, ctx)
            }
        }
    }
    Type.TypeCase.IDENTIFIER_TYPE ->
        IdentifierType(TypeId.parse(identifierType.name))
    // The option case always builds a LegacyOptionType around its deserialized sub-type.
    Type.TypeCase.OPTION_TYPE ->
        LegacyOptionType(optionType.subType.deserializeTypeInstanceRef(ctx))
    // These cases have no Type of their own. deserializeTypeRepr handles type references and
    // generics before calling this function, so calling it on them directly throws.
    Type.TypeCase.TYPE_REF,
    Type.TypeCase.GENERIC_TYPE,
    Type.TypeCase.TYPE_NOT_SET,
    null,
    -> throw DeserializationException(com.valrenia.npl.lang.Type::class.java.simpleName, this.typeCase)
}

/**
 * Each helper below deserializes the representation and casts its resolved type. A mismatch throws
 * ClassCastException rather than DeserializationException.
 */
fun TypeRepr.deserializeActionType(ctx: DeserializationContext): ActionType = deserializeTypeRepr(ctx).resolved as ActionType

fun TypeRepr.deserializeProtocolType(ctx: DeserializationContext): ProtocolType = deserializeTypeRepr(ctx).resolved as ProtocolType

fun TypeRepr.deserializeFunctionType(ctx: DeserializationContext): FunctionType = deserializeTypeRepr(ctx).resolved as FunctionType

fun TypeRepr.deserializeNotificationType(ctx: DeserializationContext): NotificationType = deserializeTypeRepr(ctx).resolved as NotificationType

fun TypeRepr.deserializeStructType(ctx: DeserializationContext): StructType = deserializeTypeRepr(ctx).resolved as StructType

fun TypeRepr.deserializeStatesType(ctx: DeserializationContext): StatesType = deserializeTypeRepr(ctx).resolved as StatesType

fun TypeRepr.deserializeUnionType(ctx: DeserializationContext): UnionType = deserializeTypeRepr(ctx).resolved as UnionType

fun TypeRepr.deserializeIdentifierType(ctx: DeserializationContext): IdentifierType = deserializeTypeRepr(ctx).resolved as IdentifierType

/**
 * Enum variants are passed through as stored, without deserialization.
 */
fun TypeRepr.deserializeEnumType(ctx: DeserializationContext): EnumType = deserializeTypeRepr(ctx).resolved as EnumType
