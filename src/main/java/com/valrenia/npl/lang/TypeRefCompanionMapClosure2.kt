package com.valrenia.npl.lang

// Builds the generic "Map" meta type with key and value parameters.
internal object TypeRefCompanionMapClosure2 : () -> DirectMetaTypeRef {
    override fun invoke(): DirectMetaTypeRef = TypeRef.parameterized(
        "Map",
        arrayOf("K", "V"),
    ) { MapType(it[0], it[1]) }
}
