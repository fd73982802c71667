package com.valrenia.npl.lang

object UnknownType : Type("Unknown") {
    override fun metaTypeRef(): MetaTypeRef {
        return UnknownTypeRef
    }

    override fun typeInstanceRef(usageSite: SourceInfo?): TypeInstanceRef {
        return UnknownTypeRef
    }

    override fun canBeGeneric(): Boolean {
        return true
    }

    /**
     * This type represents a problem, so it accepts no values at all.
     */
    override fun acceptsValue(input: Value, typeMatchMode: TypeMatchMode): Boolean {
        return false
    }
}
