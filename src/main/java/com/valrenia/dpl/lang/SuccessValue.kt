/*
 * Success result carrying a payload and a parameter type that is passed through
 * TypeUtils.writeType, and whose SuccessType is built from that parameter.
 */
package com.valrenia.dpl.lang

import java.util.Objects

public class SuccessValue(param: Type, public val payload: Value) :
    ResultMemberValue(),
    GenericValue<SuccessValue> {
    public val param: Type = TypeUtils.writeType(param)

    public override val type: SuccessType = SuccessType(this.param)

    /**
     * Takes the parameter type from the payload's own type.
     */
    public constructor(payload: Value) : this(payload.type, payload)

    /**
     * Equality and hash use only the payload, so values with different parameter types but equal
     * payloads compare equal.
     */
    override fun equals(other: Any?): Boolean = other is SuccessValue && payload == other.payload

    override fun hashCode(): Int = Objects.hash(payload)

    /**
     * The payload is copied for storage, and the parameter type is kept.
     */
    override fun storageCopy(): SuccessValue = SuccessValue(this.param, payload.storageCopy())

    /**
     * Only a value whose parameter is AnyType is rebound: matched against a Result or Success type
     * with parameter int, it becomes a new value with parameter int and the same payload. Any
     * other target type throws, and a value with a concrete parameter returns itself.
     */
    override fun matchTemplateParameters(type: Type): SuccessValue {
        return if (this.param == AnyType) {
            return when (type) {
                is ResultType -> SuccessValue(type.param(), this.payload)
                is SuccessType -> SuccessValue(type.param(), this.payload)
                else -> throw IllegalStateException("Success value matched to non-Success type $type")
            }
        } else {
            this
        }
    }
}
