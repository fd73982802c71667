/*
 * Models the Any type, answering AnyTypeRef for both meta and instance references and never being
 * generic.
 */
package com.valrenia.npl.lang

/**
 * The `Any` type, which accepts every value.
 */
object AnyType : Type("Any") {
    override fun metaTypeRef(): MetaTypeRef {
        return AnyTypeRef
    }

    override fun typeInstanceRef(usageSite: SourceInfo?): TypeInstanceRef {
        return AnyTypeRef
    }

    override fun canBeGeneric(): Boolean = false

    /**
     * Ignores the match mode, so every value matches.
     */
    override fun acceptsValue(input: Value, typeMatchMode: TypeMatchMode): Boolean {
        return true
    }
}
