/*
 * Builds the language's runtime values and checks each input against the declared types before
 * wrapping it. The list, set, map, pair and optional factories run their elements through
 * checkElementType, which throws on the first element the type reference rejects. Struct values go
 * through createStruct, which resolves the prototype's type with the given type arguments,
 * requires exactly the declared member names and type-checks each value against its member. The
 * pair, indexed-element and optional factories load a struct prototype by id from a
 * PrototypeLoader and then delegate to createStruct. Failures are thrown as runtime error
 * exceptions, not returned.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.lang.runtime.ElementTypeRuntimeErrorException
import com.valrenia.npl.lang.runtime.InvalidDataUriInputRuntimeErrorException
import com.valrenia.npl.lang.runtime.StructMemberMismatchRuntimeErrorException
import com.valrenia.npl.lang.runtime.TypeRuntimeErrorException
import com.valrenia.npl.lang.runtime.UnknownEnumVariantRuntimeErrorException
import com.valrenia.npl.stdlib.PROTO_ID_INDEXED_ELEMENT
import com.valrenia.npl.stdlib.PROTO_ID_NONE
import com.valrenia.npl.stdlib.PROTO_ID_PAIR
import com.valrenia.npl.stdlib.PROTO_ID_SOME
import java.math.BigDecimal
import java.time.Duration
import java.time.LocalDate
import java.time.Period
import java.time.ZonedDateTime
import java.util.UUID

abstract class TypeCreator {
    val unit: UnitValue = UnitValue

    /**
     * Scans in array order and throws on the first element that expectedTypeRef rejects, so later
     * elements go unchecked, and an empty array always passes; description names the checked part
     * in the error.
     */
    private fun checkElementType(
        elements: Array<Value>,
        expectedTypeRef: TypeInstanceRef,
        description: String
    ) {
        for (element in elements) {
            if (!expectedTypeRef.acceptsValue(element)) {
                throw ElementTypeRuntimeErrorException(
                    expectedTypeRef.toDisplayString(),
                    element.type.toDisplayString(),
                    element,
                    description
                )
            }
        }
    }

    fun createList(
        elements: List<Value>,
        typeArgument: TypeInstanceRef = AnyTypeRef
    ): ListValue {
        // The check runs before ListValue is built, so one rejected element means no list is
        // produced.
        checkElementType(
            elements.toTypedArray(),
            typeArgument,
            "List elements"
        )
        return ListValue(elements)
    }

    fun createSet(
        elements: Collection<Value>,
        typeArgument: TypeInstanceRef = AnyTypeRef
    ): SetValue {
        checkElementType(
            elements.toTypedArray(),
            typeArgument,
            "Set elements"
        )
        // Copying into a LinkedHashSet keeps first-seen order and drops elements equal to an
        // earlier one.
        return SetValue(LinkedHashSet(elements))
    }

    fun createMap(
        values: LinkedHashMap<out Value, out Value> = LinkedHashMap(),
        keyType: TypeInstanceRef = AnyTypeRef,
        valueType: TypeInstanceRef = AnyTypeRef
    ): MapValue {
        // Keys are checked before values, so when both are wrong the key error is the one
        // reported.
        checkElementType(
            values.keys.toTypedArray<Value>(),
            keyType,
            "Map keys"
        )
        checkElementType(
            values.values.toTypedArray<Value>(),
            valueType,
            "Map values"
        )
        return MapValue(values)
    }

    fun createBlob(contents: String): BlobValue =
        try {
            BlobValue(contents)
        } catch (e: IllegalArgumentException) {
            throw InvalidDataUriInputRuntimeErrorException("Invalid data uri input: ${e.localizedMessage}")
        }

    /**
     * name identifies the checked member or argument in the error; the value's runtime type is
     * shown next to the expected one.
     */
    fun checkType(name: String, type: TypeRef, value: Value) {
        if (!type.acceptsValue(value)) {
            throw TypeRuntimeErrorException(type.toDisplayString(), value.type.toDisplayString(), name)
        }
    }

    fun createStruct(
        proto: StructProto,
        values: Map<String, Value>,
        typeArguments: List<TypeInstanceRef>
    ): StructValue {
        // The prototype's type is cast to StructType, which throws ClassCastException for any
        // other type; its template parameters are paired with typeArguments to form the type ref
        // stored on the result.
        val typeRef = TypeRef.typeRefOf(
            proto.actualType.name,
            proto.actualType,
            (proto.actualType as StructType).typeParameters.map { it.templateParameter },
            typeArguments
        )
        val type = typeRef.resolved as StructType

        // Members are read from the resolved type, not from the raw prototype type.
        val typeMembers: List<FieldMember> = type.members

        val expectedMemberMap = typeMembers.associateBy { it.name }

        val expected = expectedMemberMap.keys
        val actual = values.keys
        // Set equality catches both missing and extra names, e.g. expected {first, second} with
        // actual {first} throws before any value is type-checked.
        if (expected != actual) {
            throw StructMemberMismatchRuntimeErrorException(expected, actual)
        }

        // The result keeps the iteration order of values, not the declared member order.
        val resultMap = LinkedHashMap<String, Value>(values.size)
        for ((key, value) in values) {
            // getValue cannot miss here because the key sets were just shown to be equal.
            val memberType = expectedMemberMap.getValue(key).type
            checkType(key, memberType, value)
            resultMap[key] = value
        }
        return StructValue(typeRef, resultMap)
    }

    /**
     * Without an explicit value, each call draws a fresh random UUID string, so two such
     * identifiers differ.
     */
    fun createIdentifier(
        proto: IdentifierProto,
        value: TextValue = TextValue(UUID.randomUUID().toString())
    ): IdentifierValue {
        val type = TypeRef.typeRefOf(proto.actualType.name, proto.actualType)

        checkType("id", TypeRef.textValue, value)

        return IdentifierValue(type, value)
    }

    fun createUnion(
        proto: UnionProto,
        value: Value,
        typeArguments: List<TypeInstanceRef>
    ): Value {
        // Substitutes typeArguments into the union's type parameters, then accepts the value if
        // any flattened member type accepts it; the error reports the unsubstituted prototype
        // type.
        val unionType = GenericSubstitutor
            .from((proto.actualType as UnionType).typeParameters, typeArguments)
            .substituteType(proto.actualType) as UnionType

        if (unionType.flattened.none { it.acceptsValue(value) }) {
            throw TypeRuntimeErrorException(
                proto.actualType.toDisplayString(),
                value.type.toDisplayString()
            )
        }

        // The union is not wrapped: the checked value itself is returned.
        return value
    }

    fun createEnum(proto: EnumProto, variant: String): EnumValue {
        // An unknown variant name throws; otherwise the value holds proto.toRef() and the variant
        // string.
        if (!proto.actualType.isVariant(variant)) {
            throw UnknownEnumVariantRuntimeErrorException(proto.actualType.name, variant)
        }

        return EnumValue(proto.toRef(), variant)
    }

    fun createText(text: String): TextValue = TextValue(text)

    fun createBoolean(value: Boolean): BooleanValue = BooleanValue(value)

    fun createNumber(number: BigDecimal): NumberValue = NumberValue(number)
    fun createNumber(number: Int): NumberValue = NumberValue(number)
    fun createNumber(number: Long): NumberValue = NumberValue(number)

    /**
     * Each deprecated createAmount overload builds the same SymbolValue as the createSymbolValue
     * overload with the same argument type.
     */
    @Deprecated("Use createSymbolValue", ReplaceWith("createSymbolValue"))
    fun createAmount(amount: BigDecimal, nameType: NameType): SymbolValue =
        SymbolValue(NumberValue(amount), nameType)

    @Deprecated("Use createSymbolValue", ReplaceWith("createSymbolValue"))
    fun createAmount(amount: Int, nameType: NameType): SymbolValue =
        SymbolValue(NumberValue(amount), nameType)

    @Deprecated("Use createSymbolValue", ReplaceWith("createSymbolValue"))
    fun createAmount(amount: Long, nameType: NameType): SymbolValue =
        SymbolValue(NumberValue(amount), nameType)

    fun createSymbolValue(value: BigDecimal, nameType: NameType): SymbolValue =
        SymbolValue(NumberValue(value), nameType)

    fun createSymbolValue(value: Int, nameType: NameType): SymbolValue =
        SymbolValue(NumberValue(value), nameType)

    fun createSymbolValue(value: Long, nameType: NameType): SymbolValue =
        SymbolValue(NumberValue(value), nameType)

    fun createDateTime(zonedDateTime: ZonedDateTime): DateTimeValue =
        DateTimeValue(zonedDateTime)

    fun createLocalDate(localDate: LocalDate): LocalDateValue =
        LocalDateValue(localDate)

    fun createDuration(duration: Duration): DurationValue =
        DurationValue(duration)

    fun createPeriod(period: Period): PeriodValue =
        PeriodValue(period)

    fun createParty(party: String): PartyValue =
        PartyValue(party)

    /**
     * Elements are checked against the caller's type arguments, but the struct is built with the
     * elements' own runtime types, and createStruct then checks them again against the members.
     */
    protected fun createPairWithPrototypeLoader(
        prototypeLoader: PrototypeLoader,
        firstElement: Value,
        secondElement: Value,
        firstTypeArgument: TypeInstanceRef,
        secondTypeArgument: TypeInstanceRef
    ): StructValue {
        checkElementType(
            arrayOf(firstElement),
            firstTypeArgument,
            "First pair element"
        )
        checkElementType(
            arrayOf(secondElement),
            secondTypeArgument,
            "Second pair element"
        )
        val pairProto = prototypeLoader.loadStructProto(PROTO_ID_PAIR)
        val values =
            mapOf(
                "first" to firstElement,
                "second" to secondElement
            )
        // firstTypeArgument and secondTypeArgument are used only for the check above, not as the
        // struct's type arguments.
        val typeArguments = listOf(firstElement.type, secondElement.type)
        return createStruct(pairProto, values, typeArguments)
    }

    protected fun createIndexedElementWithPrototypeLoader(
        prototypeLoader: PrototypeLoader,
        indexValue: Value,
        elementValue: Value
    ): StructValue {
        // Only the index is checked and it must be a number; the element is unchecked, and its
        // runtime type becomes the struct's single type argument.
        checkElementType(
            arrayOf(indexValue),
            TypeRef.numberValue,
            "IndexedElement index"
        )
        val indexedElementProto = prototypeLoader.loadStructProto(PROTO_ID_INDEXED_ELEMENT)
        val values = mapOf(
            "index" to indexValue,
            "element" to elementValue
        )
        return createStruct(
            indexedElementProto,
            values,
            listOf(
                elementValue.type
            )
        )
    }

    protected fun createOptionalWithPrototypeLoader(
        prototypeLoader: PrototypeLoader,
        element: Value?,
        typeArgument: TypeInstanceRef = AnyTypeRef
    ): StructValue {
        element?.let { checkElementType(arrayOf(element), typeArgument, "Optional element") }
        // A null element yields a None struct with no members and no type arguments; any other
        // element is wrapped as Some under the member "result", with its runtime type as the type
        // argument.
        return if (element == null) {
            val noneProto = prototypeLoader.loadStructProto(PROTO_ID_NONE)
            createStruct(noneProto, emptyMap(), emptyList())
        } else {
            val someProto = prototypeLoader.loadStructProto(PROTO_ID_SOME)
            createStruct(
                someProto,
                mapOf("result" to element),
                listOf(
                    element.type
                )
            )
        }
    }
}
