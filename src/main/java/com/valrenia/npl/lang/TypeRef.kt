/*
 * Defines the sealed reference to a type, plus a companion of ready-made refs. A ref is either a
 * meta type ref, which stands for the type itself, or a type instance ref, which stands for values
 * of that type. The companion wraps a Type in MetaType inside a DirectMetaTypeRef, passes any type
 * arguments to positionalSubstitute, and calls instance() to get the ref for values. The scalar
 * refs are built when the companion initializes; the parameterized collection refs are built on
 * first access.
 */
package com.valrenia.npl.lang

/**
 * With no parameters both the name and the source are absent, so the error carries a null name and
 * SourceInfo.EMPTY.
 */
fun createTypeInferenceErrorException(parameters: AutoTypeRefParameters? = null): TypeInferenceErrorException {
    return TypeInferenceErrorException(parameters?.name, parameters?.sourceInfo ?: SourceInfo.EMPTY)
}


sealed interface TypeRef {
    /**
     * A string representation of the internal ID of the type to which this ref refers.
     */
    val typeId: String
    val name: String
    val resolved: Type
    fun toDisplayString(): String
    /**
     * The when has only these two branches and no else, so on this sealed interface every TypeRef
     * is a TypeInstanceRef or a MetaTypeRef. An instance ref comes back unchanged, while a meta
     * ref is turned into its instance ref at the given usage site.
     */
    fun asTypeInstanceRef(usageSite: SourceInfo? = null): TypeInstanceRef =
        when (this) {
            is TypeInstanceRef -> this
            is MetaTypeRef -> instance(usageSite)
        }

    fun accepts(input: TypeRef): Boolean
    fun accepts(
        operator: BuiltinOperator,
        other: TypeRef,
    ): Boolean

    /**
     * Runtime.check uses the default UnionAware mode, while Runtime.match tests type cases with
     * TypeMatchMode.Exact.
     */
    fun acceptsValue(
        input: Value,
        typeMatchMode: TypeMatchMode = TypeMatchMode.UnionAware,
    ): Boolean

    fun canBeGeneric(): Boolean

    companion object {
        /**
         * Wraps the type in a meta type ref with no type parameters and returns its instance ref,
         * cast to DirectTypeInstanceRef.
         */
        fun typeRefOf(
            qualifiedName: String,
            type: Type,
        ): DirectTypeInstanceRef =
            DirectMetaTypeRef(qualifiedName, MetaType(type)).instance() as DirectTypeInstanceRef

        /**
         * Each template parameter becomes a TypeParameter qualified by qualifiedName. The type
         * arguments are then handed to positionalSubstitute in the same order as those parameters,
         * and the instance ref of the result is returned.
         */
        fun typeRefOf(
            qualifiedName: String,
            type: Type,
            templateParameters: List<TemplateParameter>,
            typeArguments: List<TypeInstanceRef>,
        ): TypeInstanceRef =
            DirectMetaTypeRef(
                qualifiedName,
                MetaType(type),
                templateParameters.map { TypeParameter(qualifiedName, it) },
            ).positionalSubstitute(typeArguments).instance()

        /**
         * Works like the parameterized typeRefOf, but takes ready-made TypeParameters and stops at
         * the meta type ref instead of returning an instance.
         */
        fun metaTypeRefOf(
            qualifiedName: String,
            type: Type,
            typeParameters: List<TypeParameter>,
            typeArguments: List<TypeInstanceRef>,
        ): MetaTypeRef =
            DirectMetaTypeRef(qualifiedName, MetaType(type), typeParameters)
                .positionalSubstitute(typeArguments)

        fun metaTypeRefOf(
            qualifiedName: String,
            type: Type,
        ): DirectMetaTypeRef = DirectMetaTypeRef(qualifiedName, MetaType(type))

        /**
         * The constructor ctr receives one GenericTypeRef per parameter name, so the built type
         * can refer to its own parameters. For example, parameterized("List", arrayOf("T")) {
         * ListType(it[0]) } gives a ListType whose element ref is the generic ref for T qualified
         * by "List".
         */
        fun parameterized(
            qualifiedName: String,
            templateParameters: Array<String>,
            ctr: (List<GenericTypeRef>) -> Type,
        ): DirectMetaTypeRef {
            // The TypeParameters are created here for ctr, and again from the same qualified name
            // and names for the meta ref below.
            val genericParams = templateParameters.map { GenericTypeRef(TypeParameter(qualifiedName, it)) }
            val type = ctr(genericParams)
            return DirectMetaTypeRef(
                qualifiedName,
                MetaType(type),
                templateParameters.map { TypeParameter(qualifiedName, it) },
            )
        }

        /**
         * Each scalar meta ref is paired with its instance ref in the matching ...Value field.
         * Runtime error messages, for example, take their type ids from TypeRef.booleanValue and
         * TypeRef.dateTimeValue.
         */
        val unit: MetaTypeRef = metaTypeRefOf("Unit", UnitType)
        val unitValue = unit.instance()

        val builtin: MetaTypeRef = metaTypeRefOf("builtin", BuiltinReferenceType)
        val builtinValue = builtin.instance()

        val text: MetaTypeRef = metaTypeRefOf("Text", TextType)
        val textValue = text.instance()

        val number: MetaTypeRef = metaTypeRefOf("Number", NumberType)
        val numberValue = number.instance()

        val boolean: MetaTypeRef = metaTypeRefOf("Boolean", BooleanType)
        val booleanValue = boolean.instance()

        val blob: MetaTypeRef = metaTypeRefOf("Blob", BlobType)
        val blobValue = blob.instance()

        val dateTime: MetaTypeRef = metaTypeRefOf("DateTime", DateTimeType)
        val dateTimeValue = dateTime.instance()

        val localDate: MetaTypeRef = metaTypeRefOf("LocalDate", LocalDateType)
        val localDateValue = localDate.instance()

        val period: MetaTypeRef = metaTypeRefOf("Period", PeriodType)
        val periodValue = period.instance()

        val duration: MetaTypeRef = metaTypeRefOf("Duration", DurationType)
        val durationValue = duration.instance()

        val party: MetaTypeRef = metaTypeRefOf("Party", PartyType)
        val partyValue = party.instance()

        val test: MetaTypeRef = metaTypeRefOf("Test", TestType)
        val testValue = test.instance()

        val state: MetaTypeRef = metaTypeRefOf("State", StateType)
        val stateValue = state.instance()

        /**
         * Built by the lazy delegate on first access and reused after that; Kotlin's default lazy
         * synchronizes that first initialization.
         */
        val legacyOption: DirectMetaTypeRef by lazy {
            parameterized("Option", arrayOf("T")) { LegacyOptionType(it[0]) }
        }

        /**
         * Fills the single type parameter T with typeArgument and returns the instance ref. For
         * example, listValue(numberValue) gives the ref for values of List with Number as its
         * argument. The set, collection and symbol helpers work the same way.
         */
        fun legacyOptionValue(typeArgument: TypeInstanceRef): TypeInstanceRef =
            legacyOption.positionalSubstitute(*arrayOf(typeArgument)).instance()

        val list: DirectMetaTypeRef by lazy {
            parameterized("List", arrayOf("T")) { ListType(it[0]) }
        }

        fun listValue(typeArgument: TypeInstanceRef): TypeInstanceRef =
            list.positionalSubstitute(*arrayOf(typeArgument)).instance()

        val set: DirectMetaTypeRef by lazy(TypeRefCompanionSetClosure2)

        fun setValue(typeArgument: TypeInstanceRef): TypeInstanceRef =
            set.positionalSubstitute(*arrayOf(typeArgument)).instance()

        val collection: DirectMetaTypeRef by lazy {
            parameterized("Collection", arrayOf("T")) { CollectionDataType(it[0]) }
        }

        fun collectionValue(typeArgument: TypeInstanceRef): TypeInstanceRef =
            collection.positionalSubstitute(*arrayOf(typeArgument)).instance()

        val map: DirectMetaTypeRef by lazy(TypeRefCompanionMapClosure2)

        /**
         * The two arguments go to positionalSubstitute in the order key, then value.
         */
        fun mapValue(
            keyType: TypeInstanceRef,
            valueType: TypeInstanceRef,
        ): TypeInstanceRef = map.positionalSubstitute(*arrayOf(keyType, valueType)).instance()

        /**
         * Not cached: every call builds a new meta ref around a new NameType carrying the same
         * name.
         */
        fun name(name: String): DirectMetaTypeRef = metaTypeRefOf(name, NameType(name))

        val symbol: DirectMetaTypeRef by lazy(TypeRefCompanionSymbolClosure2)

        fun symbolValue(typeArgument: TypeInstanceRef): TypeInstanceRef =
            symbol.positionalSubstitute(*arrayOf(typeArgument)).instance()
    }
}
