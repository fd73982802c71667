package com.valrenia.npl.lang

// Builds the generic "Set" meta type with a single element parameter.
internal object TypeRefCompanionSetClosure2 : () -> DirectMetaTypeRef {
    override fun invoke(): DirectMetaTypeRef = TypeRef.parameterized(
        "Set",
        arrayOf("T"),
    ) { SetType(it[0]) }
}
