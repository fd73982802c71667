package com.valrenia.npl.lang

// Builds the generic "Symbol" meta type with a single parameter.
internal object TypeRefCompanionSymbolClosure2 : () -> DirectMetaTypeRef {
    override fun invoke(): DirectMetaTypeRef = TypeRef.parameterized(
        "Symbol",
        arrayOf("T"),
    ) { SymbolType(it[0]) }
}
