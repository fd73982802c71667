package com.valrenia.npl.lang

/**
 * Types a symbol as a SymbolType wrapping a NameType of its bare, unqualified name.
 */
class SymbolDeclAnalyzer(analyzer: Analyzer) : TypeDeclarationAnalyzer<SymbolDecl>(analyzer) {
    override fun computeType(
        scope: MutableScope,
        decl: SymbolDecl,
    ): Type {
        val name = decl.identifier.name
        return com.valrenia.npl.lang.SymbolType(NameType(name))
    }
}
