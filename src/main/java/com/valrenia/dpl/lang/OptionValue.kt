/*
 * Optional inner value plus a parameter type, passed through TypeUtils.writeType, from which the
 * value's OptionType is built.
 */
package com.valrenia.dpl.lang

class OptionValue(
    val value: Value? = null,
    param: Type,
) : GenericValue<OptionValue>, Value() {

    val param: Type = TypeUtils.writeType(param)

    override val type: OptionType = OptionType(this.param)

    fun copy(value: Value?): OptionValue {
        return OptionValue(value, param)
    }

    /**
     * Equality and hash use only the inner value, so empty options with different parameter types
     * are equal.
     */
    override fun equals(other: Any?): Boolean {
        return other is OptionValue && value == other.value
    }

    override fun hashCode(): Int {
        return value?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "${type.typeId}(${value ?: ""})"
    }

    override fun storageCopy(): OptionValue {
        return OptionValue(value = value?.storageCopy(), param = param)
    }

    /**
     * An AnyType parameter is replaced by the matched Option type's parameter, keeping the inner
     * value; otherwise this is returned unchanged.
     */
    override fun matchTemplateParameters(type: Type): OptionValue {
        return if (param == AnyType) {
            if (type is OptionType) {
                OptionValue(value = value, param = type.param())
            } else throw IllegalStateException("Option value matched to non-Option type $type")
        } else {
            this
        }
    }
}
