/*
 * Singleton type named builtin that cannot be a generic argument and accepts only BuiltinReference
 * values in any match mode.
 */
package com.valrenia.npl.lang

object BuiltinReferenceType : Type("builtin") {
    override fun metaTypeRef(): MetaTypeRef = TypeRef.builtin

    override fun typeInstanceRef(usageSite: SourceInfo?): TypeInstanceRef = TypeRef.builtinValue

    override fun canBeGeneric(): Boolean = false

    override fun acceptsValue(
        input: Value,
        typeMatchMode: TypeMatchMode,
    ): Boolean {
        return input is BuiltinReference
    }
}
