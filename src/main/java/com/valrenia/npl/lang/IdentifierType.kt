/*
 * An identifier type named after its type id; it can never be generic, and it accepts only
 * identifier values whose type carries the same type id.
 */
package com.valrenia.npl.lang

class IdentifierType(typeId: TypeId) : Type(typeId.toString()), UserDefinedType {
    override fun canBeGeneric(): Boolean = false

    override fun metaTypeRef(): MetaTypeRef =
        TypeRef.metaTypeRefOf(name, this)

    override fun typeInstanceRef(usageSite: SourceInfo?): TypeInstanceRef =
        metaTypeRef().instance(usageSite = usageSite)

    override fun acceptsValue(
        input: Value,
        typeMatchMode: TypeMatchMode,
    ): Boolean =
        input is IdentifierValue && input.type.typeId == typeId
}
