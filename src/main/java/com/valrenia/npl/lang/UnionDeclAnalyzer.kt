/*
 * Turns a union declaration into a metatype. It rejects declarations with too many template
 * parameters, then defines each template parameter as a generic type in a template scope. Next it
 * visits the member types in a nested block scope and wraps the member types, read from the
 * template scope, in a UnionType inside a MetaType. Template parameters are qualified as
 * "<qualifiedName>#<param>" both when defined and when building the type parameter list, so the
 * two spots must keep the same format.
 */
package com.valrenia.npl.lang

class UnionDeclAnalyzer(analyzer: Analyzer) : TypeDeclarationAnalyzer<UnionDecl>(analyzer) {
    private val genericUnionSizeSupport = 1

    override fun computeType(scope: MutableScope, decl: UnionDecl): Type =
        analyzer.withScope(scope, TemplateContext) { templateScope ->
            val name = decl.identifier.name
            val qualifiedName = analyzer.qualifiedName(scope, name)
            // With the limit at 1, a union with two template parameters throws here before
            // anything is defined in the template scope.
            if (decl.templateParameters.size > genericUnionSizeSupport) {
                throw UnionTemplateParametersExceededErrorException(
                    name,
                    genericUnionSizeSupport,
                    decl.templateParameters.size,
                    decl.source,
                )
            }
            decl.templateParameters.forEach {
                val genericName = "$qualifiedName#${it.name}"
                templateScope.define(it.name, GenericTypeRef(TypeParameter(genericName)), it.source)
            }
            analyzer.withScope(templateScope, BlockContext) { childScope ->
                decl.types.forEach {
                    analyzer.visit(
                        childScope,
                        it,
                    )
                }
            }
            val types = decl.types.map { templateScope.typeOf(it) }
            // These names repeat the '#'-qualified format used when defining the parameters above,
            // so the type arguments match the generic types already defined in the scope.
            val typeParameters = decl.templateParameters.map { TypeParameter("$qualifiedName#${it.name}") }
            val typeArgs = typeParameters.map { GenericTypeRef(it) }
            MetaType(
                UnionType(
                    TypeId.parse(qualifiedName),
                    types.map { it.asTypeInstanceRef() },
                    typeParameters,
                    typeArgs,
                ),
            )
        }
}
