/*
 * Infers the element type of a for-loop binding from the resolved type of its iterable and stores
 * it on the declaration node. A collection yields its argument type. A union yields its
 * collectionArgument result. Any other type raises InvalidForIterableTypeException at the
 * declaration's source.
 */
package com.valrenia.npl.lang

internal class ForElementDeclAnalyzer(analyzer: Analyzer) : StatementAnalyzer<ForStmtElementDecl>(analyzer) {
    override fun children(node: ForStmtElementDecl) = listOf(node.iterable)
    override fun doVisit(scope: MutableScope, node: ForStmtElementDecl) {
        val elemType = computeElemType(node.iterable, scope, node.source)
        node.type = elemType
    }

    private fun computeElemType(
        iterable: Expr,
        scope: MutableScope,
        source: SourceInfo
    ): TypeRef {
        val typ = iterable.type.resolved
        return when (typ) {
            is CollectionType -> typ.argument()
            is MapType -> {
                val pairTypeRef = scope.lookupStdLibType("Pair")
                // Iterating a map yields standard-library Pair instances of its key and value
                // types.
                pairTypeRef.positionalSubstitute(typ.keyType(), typ.valueType()).instance()
            }
            is UnionType -> {
                typ.collectionArgument() ?: throw InvalidForIterableTypeException(typ.toDisplayString(), source)
            }
            else -> throw InvalidForIterableTypeException(typ.toDisplayString(), source)
        }
    }
}
