/*
 * Wraps a NumberValue with a type argument so that arithmetic keeps the label. Addition and
 * subtraction need both operands to carry the same symbol type and throw IllegalStateException
 * through error() otherwise. Multiply, divide and remainder take a plain NumberValue and keep this
 * typeArgument. Every operation returns a new SymbolValue and leaves this one unchanged.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.naming.TypeNameUtils
import java.util.Objects

/**
 * A runtime value of a numeric type that acts only as a label.
 * These values follow the relevant number type in especially binary operations - for example `SomeSymbol<number> * Number = SomeSymbol<number>`.
 */
class SymbolValue(val value: NumberValue, val typeArgument: TypeInstanceRef) : Value() {
    override val type = TypeRef.symbolValue(typeArgument)

    constructor(value: NumberValue, nameType: NameType) : this(value, nameType.typeInstanceRef())

    fun add(other: SymbolValue): SymbolValue {
        // The check runs on the whole symbol type, so two values wrapping equal numbers but with
        // different type arguments are rejected.
        if (!type.acceptsValue(other)) {
            error("Incompatible types: ${type.name} and ${other.type.name}")
        }

        return SymbolValue(value.add(other.value), typeArgument)
    }

    fun subtract(other: SymbolValue): SymbolValue {
        if (!type.acceptsValue(other)) {
            error("Incompatible types: ${type.name} and ${other.type.name}")
        }

        return SymbolValue(value.subtract(other.value), typeArgument)
    }

    fun multiply(other: NumberValue): SymbolValue {
        return SymbolValue(value.multiply(other), typeArgument)
    }

    fun divide(other: NumberValue): SymbolValue {
        return SymbolValue(value.divide(other), typeArgument)
    }

    fun remainder(other: NumberValue): SymbolValue {
        return SymbolValue(value.remainder(other), typeArgument)
    }

    fun negate(): SymbolValue {
        return SymbolValue(value.negate(), typeArgument)
    }

    override fun toString(): String {
        return "${value}<${with(TypeNameUtils) { typeArgument.typeId.simpleName() }}>"
    }

    override fun equals(other: Any?): Boolean {
        // Both the amount and the label must match, so 5<A> and 5<B> are not equal.
        return other is SymbolValue && value == other.value && typeArgument == other.typeArgument
    }

    override fun hashCode() = Objects.hash(value, typeArgument)

    /**
     * Only the wrapped number is exposed as an inner value; the type argument is not.
     */
    override fun valuesInside(): List<NumberValue> {
        return listOf(value)
    }
}
