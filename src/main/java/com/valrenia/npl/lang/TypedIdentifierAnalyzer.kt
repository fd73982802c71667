/*
 * Computes a typed identifier's type by visiting its type expression, then schedules a later scan
 * of the type names it mentions. The scan looks each name up in the scope and passes the found
 * entry to Annotations.generateWarnings. Simple types recurse into their parameters and derived
 * types check both identifiers. Auto types scan the resolved type and its type arguments, and
 * function types scan their parameters. Other kinds of type expression produce no scan.
 */
package com.valrenia.npl.lang

class TypedIdentifierAnalyzer(analyzer: Analyzer) : ValueDeclarationAnalyzer<TypedIdentifier>(analyzer) {

    override fun typeTraits(scope: MutableScope): TypeTraits {
        // The trait flag is true only when the scope's context is a ProtocolContext.
        return TypeTraits(scope.context is ProtocolContext)
    }

    override fun computeTypeRef(scope: MutableScope, decl: TypedIdentifier): TypeRef {
        val typeExpr = decl.typeExpr
        analyzer.visit(scope, typeExpr)
        // The type is read after the visit above, which has to run first.
        val typeOfTypeExpr = typeExpr.type

        // Annotation scanning is deferred by two thunk passes
        analyzer.addThunk {
            // The inner thunk is only registered when the outer thunk runs, so the scan is queued
            // in a later pass.
            analyzer.addThunk {
                scanAnnotations(analyzer, scope, typeExpr)
            }
        }

        return typeOfTypeExpr
    }

    companion object {
        fun scanAnnotations(analyzer: Analyzer, scope: MutableScope, typeExpr: TypeExpr) {
            when (typeExpr) {
                is SimpleTypeExpr -> {
                    processAnnotations(analyzer, typeExpr, scope.lookup(typeExpr.identifier.name))
                    typeExpr.parameters.forEach { scanAnnotations(analyzer, scope, it) }
                }

                is DerivedTypeExpr -> {
                    // Only the outer and inner names are looked up, with no recursion.
                    processAnnotations(analyzer, typeExpr, scope.lookup(typeExpr.outerIdentifier.name))
                    processAnnotations(analyzer, typeExpr, scope.lookup(typeExpr.innerIdentifier.name))
                }

                is AutoTypeExpr -> {
                    // An auto type that is still unknown is scanned as UnknownType rather than
                    // through .resolved.
                    if (isType(UnknownType::class, typeExpr.type))
                        scanAutoTypeAnnotations(analyzer, scope, typeExpr, UnknownType)
                    else
                        scanAutoTypeAnnotations(analyzer, scope, typeExpr, typeExpr.type.resolved)
                }

                is FunctionTypeExpr -> {
                    typeExpr.parameters.forEach { scanAnnotations(analyzer, scope, it) }
                }
            }
        }

        private fun scanAutoTypeAnnotations(
            analyzer: Analyzer,
            scope: MutableScope,
            typeExpr: TypeExpr,
            resolvedType: Type
        ) {
            if (resolvedType.typeArguments.isEmpty()) {
                // For example, typeId "a/b/Foo" gives "Foo", and a typeId without a slash is used
                // whole.
                val identifierName = resolvedType.typeId.split("/").last()
                processAnnotations(analyzer, typeExpr, scope.lookup(identifierName))
            } else {
                // Generic types look up the text after the last slash of the text before the
                // first "<", then recurse into each argument's resolved type.
                val rootIdentifierName = resolvedType.typeId.substringBefore("<").split("/").last()
                processAnnotations(analyzer, typeExpr, scope.lookup(rootIdentifierName))
                for (it in resolvedType.typeArguments) {
                    // Every argument is scanned against the same typeExpr, so its warnings share
                    // that source.
                    scanAutoTypeAnnotations(analyzer, scope, typeExpr, it.resolved)
                }
            }
        }

        private fun processAnnotations(analyzer: Analyzer, typeExpr: TypeExpr, entry: Entry?) {
            entry?.let {
                // A name missing from the scope yields a null entry and no warnings; otherwise the
                // entry's traits and type id are used.
                Annotations.generateWarnings(analyzer, it.typeTraits, typeExpr.source, entry.type.typeId)
            }
        }

    }

}
