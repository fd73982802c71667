package com.valrenia.npl.lang

class IdentifierDeclAnalyzer(analyzer: Analyzer) :
    TypeDeclarationAnalyzer<IdentifierDecl>(analyzer) {

    override fun computeType(
        scope: MutableScope,
        decl: IdentifierDecl,
    ): Type {
        // The declared identifier becomes a meta type wrapping an identifier type with its qualified name
        val name = decl.identifier.name
        // Tagging the scope-qualified name keeps same-named identifiers in different scopes
        // distinct.
        val qualifiedName = analyzer.tagger(scope.qualifiedName(name))
        return MetaType(IdentifierType(TypeId.parse(qualifiedName)))
    }
}
