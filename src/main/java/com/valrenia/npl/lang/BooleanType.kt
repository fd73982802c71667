/*
 * Singleton Boolean type that cannot be generic and accepts only BooleanValue, whatever the type
 * match mode.
 */
package com.valrenia.npl.lang

object BooleanType : Type("Boolean") {
    override fun metaTypeRef(): MetaTypeRef = TypeRef.boolean

    override fun typeInstanceRef(usageSite: SourceInfo?): TypeInstanceRef = TypeRef.booleanValue

    override fun canBeGeneric(): Boolean = false

    override fun acceptsValue(
        input: Value,
        typeMatchMode: TypeMatchMode,
    ): Boolean = input is BooleanValue
}
