/*
 * Turns an enum declaration into a meta type wrapping an enum type, after rejecting any variant
 * named "variants" and any repeated variant name.
 */
package com.valrenia.npl.lang

class EnumDeclAnalyzer(
    analyzer: Analyzer,
) : TypeDeclarationAnalyzer<EnumDecl>(analyzer) {
    override fun computeType(
        scope: MutableScope,
        decl: EnumDecl,
    ): Type {
        val name = decl.identifier.name
        val qualifiedName = analyzer.qualifiedName(scope, name)

        val variants = decl.variants.map { it.name }
        if (variants.contains("variants")) {
            throw ForbiddenEnumVariantNameException("variants", decl.source)
        }

        // Only the first duplicated name is reported; for example, variants A, B, A, B fail on A.
        val duplicateVariants = variants
            .groupBy { it }
            .filterValues { it.size > 1 }

        if (duplicateVariants.any()) {
            throw RedefinitionErrorException(duplicateVariants.entries.first().key, sourceInfo = decl.source)
        }

        // Variant order follows the declaration.
        val type = EnumType(TypeId.parse(qualifiedName), decl.variants.map { it.name })

        return MetaType(type)
    }
}
