/*
 * Resolves an identifier's type from its scope entry, bumps the entry's reference count, and
 * copies the entry's traits and a tagged qualified name onto the node. It also registers plain
 * captured values with every scope that captures them.
 */
package com.valrenia.npl.lang

class IdentifierAnalyzer(analyzer: Analyzer) : ExpressionAnalyzer<Identifier>(analyzer) {
    override fun computeType(scope: MutableScope, expr: Identifier): TypeRef {
        val entry = scope.lookupOrThrow(expr)
        val type = scope.typeOf(expr)

        entry.incRefCount()
        expr.typeTraits = entry.typeTraits
        // The slash joins path and name only when a path exists: path a/b and name x give a/b/x,
        // while an empty path gives just x.
        expr.qualifiedName = analyzer.tagger(
            if (entry.qualifiedPath.isEmpty()) entry.name else "${entry.qualifiedPath}/${entry.name}",
        )

        scope.scopeInfoOf(expr.name)?.let { info ->
            if (info.capturingScopes.isNotEmpty() && !expr.typeTraits.isMember && !expr.typeTraits.isBuiltin && !expr.typeTraits.isConstant) {
                if (type !is MetaTypeRef && type.resolved !is MetaType && type.resolved !is FunctionType) {
                    // Captured lexicals lose their traits and are registered with every capturing scope
                    expr.typeTraits = TypeTraits(mutable = false)
                    info.capturingScopes.forEach { (it as ChildScope).capturedLexicals.add(expr.name) }
                }
            }
        }

        return type
    }
}
