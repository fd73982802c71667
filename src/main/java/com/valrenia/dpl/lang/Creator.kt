/*
 * Builds the language's runtime values and checks each contained element against a type parameter
 * before wrapping it. Collection, option and success builders infer a type from their elements
 * when none is given. They then run checkElementType, which throws at the first element the type
 * rejects, and store the type's writeType in the new value. Structs must name exactly the
 * prototype's members; each member is type-checked, then converted to fit its declared type.
 * Scalar values are wrapped without any check.
 */
package com.valrenia.dpl.lang

import com.valrenia.dpl.lang.runtime.ElementTypeRuntimeErrorException
import com.valrenia.dpl.lang.runtime.InvalidDataUriInputRuntimeErrorException
import com.valrenia.dpl.lang.runtime.StructMemberMismatchRuntimeErrorException
import com.valrenia.dpl.lang.runtime.TypeRuntimeErrorException
import com.valrenia.dpl.lang.runtime.UnknownEnumVariantRuntimeErrorException

import java.math.BigDecimal
import java.time.Duration
import java.time.Period
import java.time.ZonedDateTime

object Creator {
    val unit = UnitValue
    val fail = FailValue

    fun createList(elements: List<Value>) = createList(elements, Inference.commonType(elements))

    /**
     * Throws at the first element typeParameter rejects, reporting expected and actual type, the
     * element and a description such as "Map keys"; an empty array passes.
     */
    private fun checkElementType(elements: Array<out Value>, typeParameter: Type, description: String) {
        elements.forEach { v ->
            if (!typeParameter.acceptsValue(v)) {
                throw ElementTypeRuntimeErrorException(typeParameter, v.type, v, description)
            }
        }
    }

    /**
     * Varargs are viewed as a list, so createList(a, b) infers its type from both a and b.
     */
    fun createList(vararg elements: Value) = createList(elements.asList())

    fun createList(elements: List<Value>, typeParameter: Type): ListValue {
        checkElementType(elements.toTypedArray(), typeParameter, "List elements")

        return ListValue(elements, typeParameter.writeType)
    }

    fun createSet(elements: Collection<Value>) = createSet(elements, Inference.commonType(elements))

    fun createSet(vararg elements: Value) = createSet(elements.asList())

    fun createSet(elements: Collection<Value>, typeParameter: Type): SetValue {
        checkElementType(elements.toTypedArray(), typeParameter, "Set elements")

        // Copying into a linked set drops duplicates by equality while keeping first-seen order:
        // elements [a, b, a] become {a, b}.
        return SetValue(elements.toCollection(linkedSetOf()), typeParameter.writeType)
    }

    fun createMap(values: LinkedHashMap<out Value, out Value>): MapValue {
        // Key and value types are inferred separately, one from the keys and one from the values.
        return createMap(values, Inference.commonType(values.keys), Inference.commonType(values.values))
    }

    /**
     * With the default empty map both element checks pass trivially, so only the given types end
     * up in the value.
     */
    fun createMap(
        values: LinkedHashMap<out Value, out Value> = linkedMapOf(),
        keyType: Type,
        valueType: Type,
    ): MapValue {
        checkElementType(values.keys.toTypedArray(), keyType, "Map keys")
        checkElementType(values.values.toTypedArray(), valueType, "Map values")

        return MapValue(values, keyType.writeType, valueType.writeType)
    }

    fun createOption(element: Value) = createOption(element, element.type)

    /**
     * A null element skips the check and gives an option holding no element, still carrying the
     * given type.
     */
    fun createOption(element: Value?, typeParameter: Type): OptionValue {
        if (element != null) {
            checkElementType(arrayOf(element), typeParameter, "Option element")
        }

        return OptionValue(element, typeParameter.writeType)
    }

    fun createSuccess(element: Value) = createSuccess(element, element.type)

    fun createSuccess(element: Value, typeParameter: Type): SuccessValue {
        checkElementType(arrayOf(element), typeParameter, "Success payload")

        return SuccessValue(typeParameter.writeType, element)
    }

    /**
     * BlobValue signals malformed contents with IllegalArgumentException, which is rethrown as a
     * language runtime error keeping its message.
     */
    fun createBlob(contents: String) =
        try {
            BlobValue(contents)
        } catch (error: IllegalArgumentException) {
            throw InvalidDataUriInputRuntimeErrorException("Invalid data uri input: ${error.localizedMessage}")
        }

    /**
     * The name is passed into the error so the report says which member or binding held the
     * mismatching value.
     */
    fun checkType(name: String, type: TypeOrTypeRef, value: Value) {
        if (!type.acceptsValue(value)) {
            throw TypeRuntimeErrorException(type.resolve(), value.type, name)
        }
    }

    fun convertValue(
        type: TypeOrTypeRef,
        value: Value,
    ): Value {
        // Non-generic values are returned as they are; only generic values are matched against the
        // target type.
        if (value is GenericValue) {
            // For compound types, match against the first member type that accepts the value
            val acceptingValueFor = type.resolve().let { typeOrTypeRef ->
                when (typeOrTypeRef) {
                    is CompoundType -> typeOrTypeRef.types.first { it.acceptsValue(value) }.resolve()
                    else -> typeOrTypeRef
                }
            }

            // If no template match is produced, the value is kept unchanged.
            return value.matchTemplateParameters(acceptingValueFor) ?: value
        }

        return value
    }

    fun createStruct(proto: StructProto, values: Map<String, Value>): StructValue {
        val memberNames = (proto.type as StructType).members.associateBy { it.name }
        // Key sets are compared, so a missing name and an extra name both throw, while map order
        // does not matter.
        if (memberNames.keys != values.keys) {
            throw StructMemberMismatchRuntimeErrorException(memberNames.keys, values.keys)
        }

        return createStruct(
            proto.toRef(),
            values.mapValues {
                // The check runs before conversion, so a mismatching member throws a type error
                // naming that member before any conversion is tried.
                checkType(it.key, memberNames.getValue(it.key).type, it.value)
                convertValue(memberNames.getValue(it.key).type, it.value)
            },
        )
    }

    fun createUnion(
        proto: UnionProto,
        value: Value,
    ): Value {
        // A union adds no wrapper: the value itself is returned once at least one member type
        // accepts it.
        val unionType = proto.type as UnionType
        if (unionType.types.none { it.acceptsValue(value) }) {
            throw TypeRuntimeErrorException(proto.type, value.type)
        }
        return value
    }

    private fun createStruct(protoRef: ProtoRef, values: Map<String, Value>) = StructValue(protoRef, values)

    fun createEnum(proto: EnumProto, variant: String): EnumValue {
        // A null lookup means the prototype has no such variant, which is reported with the type's
        // name.
        if (proto.type.findMember(variant) != null) {
            return EnumValue(proto.toRef(), variant)
        } else {
            throw UnknownEnumVariantRuntimeErrorException(proto.type.name, variant)
        }
    }

    fun createText(text: String) = TextValue(text)

    fun createBoolean(value: Boolean) = BooleanValue(value)

    fun createNumber(number: BigDecimal) = NumberValue(number)

    fun createNumber(number: Int) = NumberValue(number)

    fun createNumber(number: Long) = NumberValue(number)

    /**
     * The amount becomes a NumberValue wrapped in a SymbolValue tagged with the given NameType.
     */
    fun createAmount(amount: BigDecimal, nameType: NameType) = SymbolValue(NumberValue(amount), nameType)

    fun createAmount(amount: Int, nameType: NameType) = SymbolValue(NumberValue(amount), nameType)

    fun createAmount(amount: Long, nameType: NameType) = SymbolValue(NumberValue(amount), nameType)

    fun createDateTime(zonedDateTime: ZonedDateTime) = DateTimeValue(zonedDateTime)

    fun createDuration(duration: Duration) = DurationValue(duration)

    fun createPeriod(period: Period) = PeriodValue(period)

    fun createParty(party: String) = PartyValue(party)
}
