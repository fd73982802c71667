/*
 * Analyzes a variable declaration by resolving its identifier, handling shadowing of an existing
 * name, rejecting initializers that read the new variable, inferring and checking the declared
 * type, and storing it on the node. children and doVisit share the isBindAnalyzed flag, so doVisit
 * relies on children having just been called for the same node.
 */
package com.valrenia.npl.lang

class VariableDeclAnalyzer(analyzer: Analyzer) : StatementAnalyzer<VariableDecl>(analyzer) {
    /**
     * Set in children; true means the bind was already visited as a child, so doVisit must not
     * visit it again.
     */
    private var isBindAnalyzed: Boolean = false

    override fun children(node: VariableDecl): List<ASTNode> {
        val foundEntries = node.scope?.lookupAll(node.identifier.name) ?: listOf()

        return if (foundEntries.isEmpty()) {
            isBindAnalyzed = true
            listOf(node.bind, node.expr)
        } else {
            isBindAnalyzed = false
            listOf(node.expr)
        }
    }

    override fun doVisit(
        scope: MutableScope,
        node: VariableDecl,
    ) {
        val identifierEntry =
            if (isBindAnalyzed) {
                scope.lookupOrThrow(node.identifier)
            } else {
                analyzer.visit(scope, node.bind)
                scope.lookupOrThrow(node.identifier)
            }

        val foundEntries = scope.lookupAll(node.identifier.name)
        // Shadowing means this declaration's entry is among several entries for the name, for
        // example two entries where one is the new bind.
        val isShadowed = isShadowed(foundEntries, identifierEntry)

        val assignedType =
            if (node.identifier.typeTraits.canBeShadowed && isShadowed) {
                when (node.identifier.typeTraits.canBeShadowed) {
                    true -> {
                        // The new entry is removed so the initializer resolves against the outer
                        // binding; then the bind is visited again and the initializer's type is
                        // kept.
                        scope.remove(node.identifier)

                        analyzer.visit(scope, node.expr)
                        val shadowedExprType = node.expr.type

                        analyzer.visit(scope, node.bind)

                        shadowedExprType
                    }
                    false -> node.expr.type
                }
            } else {
                // Without shadowing, any occurrence of the name inside the initializer that
                // resolves to this same entry reads the variable before it is initialized.
                val matchingIdentifierNames =
                    findMatchingIdentifiersByName(node.expr, node.bind.name)

                val anyMatch =
                    matchingIdentifierNames.any {
                        matchesEntry(it, identifierEntry)
                    }
                if (anyMatch) throw UninitializedVariableException(
                    node.bind.name,
                    node.source,
                )

                node.expr.type
            }

        inferType(node.bind.type, assignedType)

        val declaredType = node.bind.type
        if (isType(UnknownType::class, declaredType)) {
            throw TypeInferenceErrorException(node.bind.name, node.bind.source)
        }

        if (!declaredType.accepts(assignedType)) {
            throw TypeCompatibilityErrorException(
                assignedType.resolved.toDisplayString(),
                declaredType.resolved.toDisplayString(),
                node.source,
            )
        }

        if (declaredType !is AutoTypeRef) {
            analyzer.updateFunctionalTypeProducesSideEffects(declaredType, assignedType)
        }

        node.type = declaredType
    }

    private fun findMatchingIdentifiersByName(
        node: ASTNode,
        name: String,
    ): List<Identifier> {
        val base =
            (node.children() + node)
                .filterIsInstance<Identifier>()
                .filter { it.name == name }

        return base + node.children().flatMap {
            findMatchingIdentifiersByName(it, name)
        }
    }

    private fun matchesEntry(
        nestedIdentifier: Identifier,
        identifierEntry: Entry,
    ): Boolean {
        val scope = nestedIdentifier.scope
        // An identifier without a scope never matches.
        return scope?.lookupOrThrow(nestedIdentifier) == identifierEntry
    }

    private fun isShadowed(
        entries: List<Entry>,
        bindIdentifierEntry: Entry,
    ): Boolean = entries.contains(bindIdentifierEntry) && entries.size > 1
}
