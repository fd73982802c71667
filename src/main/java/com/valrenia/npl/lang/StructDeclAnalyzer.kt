/*
 * Builds the type of a struct declaration inside a template scope. Template parameters are defined
 * first as generic refs named after the qualified struct name. Then each member is analyzed and
 * typed, and the result is a MetaType wrapping a StructType.
 */
package com.valrenia.npl.lang

class StructDeclAnalyzer(analyzer: Analyzer) : TypeDeclarationAnalyzer<StructDecl>(analyzer) {
    override fun computeType(
        scope: MutableScope,
        decl: StructDecl,
    ): Type =
        analyzer.withScope(scope, TemplateContext) { templateScope ->
            val name = decl.identifier.name
            val qualifiedName = analyzer.qualifiedName(scope, name)

            val types =
                decl.templateParameters.map { identifier ->
                    val genericName = "$qualifiedName#${identifier.name}"
                    templateScope.define(
                        identifier.name,
                        GenericTypeRef(TypeParameter(genericName)),
                        identifier.source,
                    )
                    TypeParameter(genericName)
                }

            val members =
                decl.members.map { typed ->
                    analyzer.visit(templateScope, typed)
                    val tp = templateScope.typeOf(typed.typeExpr)
                    FieldMember(typed.name, tp.asTypeInstanceRef())
                }

            MetaType(StructType(TypeId.parse(qualifiedName), members, types))
        }
}
