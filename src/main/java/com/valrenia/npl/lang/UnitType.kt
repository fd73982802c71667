/*
 * Singleton Unit type that maps onto the shared TypeRef.unit and TypeRef.unitValue references.
 */
package com.valrenia.npl.lang

object UnitType : Type("Unit") {
    override fun metaTypeRef(): MetaTypeRef {
        return TypeRef.unit
    }

    override fun typeInstanceRef(usageSite: SourceInfo?): TypeInstanceRef {
        return TypeRef.unitValue
    }

    /**
     * Unit can never stand in as a generic type.
     */
    override fun canBeGeneric(): Boolean {
        return false
    }

    /**
     * Only the UnitValue singleton matches, whatever the match mode.
     */
    override fun acceptsValue(input: Value, typeMatchMode: TypeMatchMode): Boolean {
        return input == UnitValue
    }
}
