/*
 * Analyzes a constant declaration. The initializer is analyzed first, the declared type is
 * inferred from it, the binding receives its qualified name and type, and an assignment the
 * declared type does not accept is rejected.
 */
package com.valrenia.npl.lang

class ConstDeclAnalyzer(analyzer: Analyzer) :
    ValueDeclarationAnalyzer<ConstDecl>(analyzer) {

    override fun typeTraits(scope: MutableScope) = TypeTraits(isConstant = true)

    override fun computeTypeRef(scope: MutableScope, decl: ConstDecl): TypeRef {
        // Eager analysis required
        decl.expr.resultIsConsumed = true
        // The visit must come before typeOf, since the assigned type is read from the scope.
        analyzer.visit(scope, decl.expr)
        val assignedType = scope.typeOf(decl.expr)

        decl.bind.scope = scope

        analyzer.visit(scope, decl.bind.typeExpr)
        // Infer the declared type from the assigned expression
        inferType(decl.bind.typeExpr.type, assignedType)
        val declaredType = decl.bind.typeExpr.type

        decl.bind.identifier.qualifiedName = analyzer.tagger(scope.qualifiedName(decl.bind.name))
        decl.bind.identifier.metaTypeRef?.actualType = declaredType.resolved
        decl.bind.type = declaredType

        // This check runs after the binding fields are set, so they are already changed when the
        // error is thrown.
        if (!declaredType.accepts(assignedType)) {
            throw TypeCompatibilityErrorException(assignedType.toDisplayString(), declaredType.toDisplayString(), decl.source)
        }

        return declaredType
    }
}
