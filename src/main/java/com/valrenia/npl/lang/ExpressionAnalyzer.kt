/*
 * Sets the visiting order shared by expression analyzers and provides helpers for checking
 * arguments. Arguments are resolved from optionally named pairs to named pairs, with positional
 * ones taking the expected name at their index. A separate step then compares each argument's type
 * with its declared type.
 */
package com.valrenia.npl.lang

sealed class ExpressionAnalyzer<T : Expr>(
    analyzer: Analyzer,
) : NodeAnalyzer<T>(analyzer) {
    /**
     * Children get the node's resultIsConsumed flag and are visited before computeType, so their
     * types are set when the parent's type is derived. The cast to T assumes the node matches this
     * analyzer.
     */
    override fun visit(
        scope: MutableScope,
        node: ASTNode,
    ) {
        childrenExpr(node as T).forEach {
            it.resultIsConsumed = node.resultIsConsumed
            analyzer.visit(scope, it)
        }

        val type = computeType(scope, node)
        (node as Expr).type = type
        // A non-null thunk is registered on the analyzer rather than run here.
        val thunk = thunk(node, scope)
        if (thunk != null) {
            analyzer.addThunk(thunk)
        }
    }

    internal abstract fun computeType(
        scope: MutableScope,
        expr: T,
    ): TypeRef

    @Suppress("UNUSED_PARAMETER")
    internal open fun thunk(
        expr: T,
        scope: Scope,
    ): (() -> Unit)? = null

    /**
     * Returns no children by default, so visit analyzes no sub-expressions unless a subclass
     * overrides it.
     */
    internal open fun childrenExpr(expr: T): List<Expr> = listOf()
}

/**
 * An index past the expected names means too many arguments; the error reports min and max both
 * equal to the expected count.
 */
private fun resolveArgumentNameByPosition(
    expectedArguments: List<String>,
    actualNamedArguments: List<Pair<String?, Expr>>,
    idx: Int,
): String {
    return expectedArguments.getOrNull(idx)
        ?: throw ArgumentArityErrorException(
            actual = actualNamedArguments.size,
            expectedMin = expectedArguments.size,
            expectedMax = expectedArguments.size,
            sourceInfo = actualNamedArguments[idx].second.source,
        )
}

/**
 * Keeps input order and allows mixed naming: for fields x and y, the pairs ("x", a) and (null, b)
 * resolve to (x, a) and (y, b). An unknown name throws NoSuchMember, a repeated name throws
 * DuplicateStructField, and missing fields are not reported here.
 */
internal fun checkAndResolveStructArgs(
    expectedArguments: List<String>,
    actualNamedArguments: List<Pair<String?, Expr>>,
): List<Pair<String, Expr>> {
    val provided = mutableSetOf<String>()
    return actualNamedArguments.mapIndexed { idx, (name, expr) ->
        val resolvedName = name ?: resolveArgumentNameByPosition(expectedArguments, actualNamedArguments, idx)
        if (expectedArguments.contains(resolvedName)) {
            if (provided.add(resolvedName)) {
                resolvedName to expr
            } else {
                throw DuplicateStructFieldErrorException(resolvedName, expr.source)
            }
        } else {
            throw NoSuchMemberErrorException(resolvedName, expr.source)
        }
    }
}

/**
 * Works like the struct version, but checks arity first, so a count error wins over any name
 * error.
 */
internal fun checkAndResolveArgs(
    sourceInfo: SourceInfo,
    optionallyNamedArguments: List<Pair<String?, Expr>>,
    parameters: List<Parameter>,
    isVararg: Boolean,
): List<Pair<String, Expr>> {
    val expectedArguments = parameters.map { it.name }
    val actualNamedArguments = optionallyNamedArguments
    val provided = mutableSetOf<String>()
    checkArgumentsArity(sourceInfo, actualNamedArguments.size, parameters, isVararg)
    return actualNamedArguments.mapIndexed { idx, (name, expr) ->
        val resolvedName = name ?: resolveArgumentNameByPosition(expectedArguments, actualNamedArguments, idx)
        if (expectedArguments.contains(resolvedName)) {
            if (provided.add(resolvedName)) {
                resolvedName to expr
            } else {
                throw DuplicateParameterErrorException(resolvedName, expr.source)
            }
        } else {
            throw NoSuchParameterErrorException(resolvedName, expr.source)
        }
    }
}

/**
 * Expects names already validated; a field the struct lacks ends in error() rather than a
 * user-facing exception. The error message gives the actual type before the expected one.
 */
internal fun checkStructArgTypes(
    type: StructType,
    resolvedNamedArguments: List<Pair<String, Expr>>,
) {
    resolvedNamedArguments.forEach { (name, expr) ->
        val member = type.findMember(name) ?: error("Attempt to resolve unknown struct argument/field `$name`.")
        if (!member.type.accepts(expr.type)) {
            throw ArgumentTypeErrorException(
                expr.type.toDisplayString(),
                member.type.toDisplayString(),
                expr.source,
            )
        }
    }
}

/**
 * On the first mismatch, operator calls report every operand's type id together, while ordinary
 * calls report only the offending argument.
 */
internal fun checkArgTypes(
    parameterProvider: (String) -> Parameter?,
    resolvedNamedArgs: List<Pair<String, Expr>>,
    typeName: String,
    sourceInfo: SourceInfo,
    isOperator: Boolean = false,
) {
    resolvedNamedArgs.forEach { (name, expr) ->
        val parameter = parameterProvider(name) ?: error("Attempt to resolve unknown argument/field `$name`.")
        if (!parameter.type.accepts(expr.type)) {
            if (isOperator) {
                throw OperatorOperandCompatibilityErrorException(
                    typeName,
                    resolvedNamedArgs.map { it.second.type.resolved.typeId },
                    sourceInfo,
                )
            }
            throw ArgumentTypeErrorException(
                expr.type.toDisplayString(),
                parameter.type.toDisplayString(),
                expr.source,
            )
        }
    }
}

/**
 * For reference [a, b, c], ("c", x) and (null, y) become (c, x) and (b, y), and are then sorted to
 * (b, y), (c, x). Names not in the list have a null key, and sortedBy places them first.
 */
internal fun reorderNamedArgs(
    optionallyNamedArgs: List<Pair<String?, Expr>>,
    referenceList: List<String>,
): List<Pair<String, Expr>> {
    val order = referenceList.mapIndexed { index, name -> name to index }.toMap()

    return optionallyNamedArgs
        .mapIndexed { idx, (name, expr) ->
            (name ?: referenceList[idx]) to expr
        }
        .sortedBy { (name, _) ->
            order[name]
        }
}

/**
 * Unwraps a meta reference, directly or through an auto reference, to the type inside its
 * MetaType; any other shape gives null.
 */
internal fun identifierCreation(type: TypeRef): IdentifierType? =
    when (type) {
        is MetaTypeRef -> (type.actualType as? MetaType)?.type as? IdentifierType
        is AutoTypeRef -> ((type.actualRef as? MetaTypeRef)?.actualType as? MetaType)?.type as? IdentifierType
        else -> null
    }

internal fun structCreation(type: TypeRef): StructType? =
    when (type) {
        is MetaTypeRef -> (type.actualType as? MetaType)?.type as? StructType
        is AutoTypeRef -> ((type.actualRef as? MetaTypeRef)?.actualType as? MetaType)?.type as? StructType
        else -> null
    }

/**
 * Unlike the two functions above, the function type is the actual type itself, with no MetaType
 * wrapper.
 */
internal fun functionCall(type: TypeRef): FunctionType? =
    when (type) {
        is MetaTypeRef -> type.actualType as? FunctionType
        is AutoTypeRef -> (type.actualRef as? MetaTypeRef)?.actualType as? FunctionType
        else -> null
    }

/**
 * Checks in order: the count must equal partyArity, each type must be accepted as a party (the
 * error carries a zero-based index), and each resolved name must be expected and unique.
 */
internal fun checkParties(
    sourceInfo: SourceInfo,
    protocolName: String,
    expectedParties: List<String>,
    partyArity: Int,
    optionallyNamedParties: List<Pair<String?, Expr>>,
) {
    val actual = optionallyNamedParties.map { it.second.type }
    val provided = mutableSetOf<String>()
    if (partyArity != actual.size) {
        throw PartyArityErrorException(actual.size, partyArity, sourceInfo)
    }

    actual.forEachIndexed { index, type ->
        if (!PartyType.accepts(type)) {
            throw NotAPartyErrorException(index, type.typeId, sourceInfo)
        }
    }
    optionallyNamedParties.forEachIndexed { idx, (name, expr) ->
        val resolvedName = name ?: expectedParties[idx]
        when {
            !expectedParties.contains(resolvedName) -> throw NoSuchPartyErrorException(resolvedName, expr.source)
            !provided.add(resolvedName) ->
                throw DuplicatePartyErrorException(
                    resolvedName,
                    protocolName,
                    expr.source,
                )
        }
    }
}

/**
 * Runs only when returns is set. A child with no scope or flow never counts, and if no child
 * qualifies the check passes.
 */
internal fun ASTNode.assertAlwaysReturnsForStmt() {
    if (returns) {
        // The last child that always returns must not be a for statement
        val last = children().lastOrNull { it.scope?.flow?.alwaysReturns == true }
        if (last is ForStmt) {
            throw MissingReturnErrorException(source)
        }
    }
}
