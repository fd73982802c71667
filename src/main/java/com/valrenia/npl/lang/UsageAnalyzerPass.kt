/*
 * Walks each parsed statement tree children-first, adding warnings to the shared context for
 * unused expression results, unused variables and properties, and deprecated identifiers. When the
 * optimisation flag is on, it also sets markedForRemoval on statements it judges removable;
 * nothing is deleted here. For each block it builds a symmetric matrix recording which of the
 * block's own variable declarations appear together in one update statement. It then walks each
 * variable's statements from last to first, marking them until one must stay. Variables are
 * compared by the Entry their scope lookup returns, so a same-named variable from another scope
 * does not match.
 */
package com.valrenia.npl.lang

import java.net.URL

import mu.KotlinLogging

class UsageAnalyzerPass(
    context: CompilerContext,
    private val parsedSources: Map<URL, List<Statement>>,
) : CompilerPass(context) {
    /**
     * Read once at construction; it gates every markedForRemoval assignment but none of the
     * warnings.
     */
    private val enableCompilerOptimisations =
        context.configuration.test(CompilerFlag.COMPILER_OPTIMISATIONS)
    private val logger = KotlinLogging.logger { }
    override fun forUrl(url: URL) {
        // getValue throws if the URL has no parsed sources.
        parsedSources.getValue(url).forEach(this::visit)
    }

    private fun log(s: String) {
        logger.debug(s)
    }

    private fun logRemoval(node: ASTNode) {
        log("Removing[${node.javaClass.simpleName}] `${node.source.snippet}` at `${node.source.location.path}` line ${node.source.line}")
    }

    private fun visit(
        node: ASTNode,
    ) {
        // Children are visited first, so nested statements are marked before the enclosing block
        // is assessed, and isStatementAllowedForRemoval then skips them.
        node.children().forEach(this::visit)
        when (node) {
            is ExprStmt -> {
                // Unit-typed results are never reported as unused.
                if (!node.expr.hasSideEffects &&
                    !node.resultIsConsumed &&
                    node.expr.type != TypeRef.unitValue
                ) {
                    warning(ExpressionResultUnusedWarningException(node.source))
                }
                // Removal checks both global and localized side effects of the statement, not just
                // the expression's hasSideEffects used for the warning.
                if (!isSideEffectProducing(node) && !node.returns && !node.resultIsConsumed &&
                    enableCompilerOptimisations
                ) {
                    logRemoval(node)
                    node.markedForRemoval = true
                }
            }

            is ForStmt -> {
                if (!isSideEffectProducing(node) && !node.returns && !node.resultIsConsumed &&
                    enableCompilerOptimisations
                ) {
                    logRemoval(node)
                    node.markedForRemoval = true
                }
            }

            is BlockExpr -> {
                // Returning here ends only this node's visit; its children were already processed.
                if (!enableCompilerOptimisations) return

                // Order follows the declarations in updates, and each position is that
                // declaration's row and column in the matrix.
                val idxToVar =
                    node.updates
                        .filterIsInstance<VariableDecl>()
                val varToIdx =
                    idxToVar
                        .withIndex()
                        .associate { (idx, vd) -> vd to idx }
                // For declarations a, b, c and a statement `a = b + 1`, cells [0][1] and [1][0]
                // become true; the diagonal is never set.
                val coDepMatrix =
                    Array(idxToVar.size) { Array(idxToVar.size) { false } }

                populateCoDependencyMatrix(varToIdx, node, coDepMatrix)
                assessCoDependencyMatrixRemovals(idxToVar, varToIdx, node, coDepMatrix)
            }

            is VariableDecl -> {
                val refCount = refCountOrThrow(node.identifier, node.scope)
                if (refCount == 0) {
                    warning(DeclaredVariableUnusedWarningException(node.source, node.identifier.name))
                    // Uses the initialiser's returns flag, so a declaration whose initialiser
                    // returns is kept.
                    if (!isSideEffectProducing(node) && !node.expr.returns && !node.resultIsConsumed &&
                        enableCompilerOptimisations
                    ) {
                        logRemoval(node)
                        node.markedForRemoval = true
                    }
                }
            }

            is PropertyDecl -> {
                // Looked up through the initialiser expression's scope, not the declaration's.
                val refCount = refCountOrThrow(node.identifier, node.expr.scope)
                if (refCount == 0) {
                    warning(DeclaredPropertyUnusedWarningException(node.source, node.identifier.name))
                }
            }

            is Identifier -> {
                // Deprecation is reported only when the resolved type matches, so an unrelated
                // name like a user variable called states is left alone.
                when (node.name) {
                    "currentState" -> if (node.type.resolved is StateType) warning(
                        DeprecationWarningException(
                            node.source,
                            node.name,
                            message = "Use `activeState()` instead.",
                        ),
                    )

                    "states" -> if (node.type.resolved is StatesType) warning(
                        DeprecationWarningException(
                            node.source,
                            node.name,
                            message = "Use `States.variants()` instead.",
                        ),
                    )
                }
            }
            else -> {}
        }
    }

    private fun warning(warning: CompileWarningException) {
        context.warnings.add(warning)
    }

    private fun refCountOrThrow(
        identifier: Identifier,
        scope: Scope?,
    ): Int {
        if (scope == null) {
            // A declaration reaching this pass without a scope is treated as a compiler bug rather
            // than a user error.
            throw IllegalStateException("Unexpected null Scope for `${identifier.name}`")
        }
        return scope.lookupOrThrow(identifier).refCount
    }

    private fun isSideEffectProducing(node: Statement) = node.producesSideEffects() || node.producesLocalizedSideEffects()

    private fun populateCoDependencyMatrix(
        varToIdx: Map<VariableDecl, Int>,
        node: BlockExpr,
        coDepMatrix: Array<Array<Boolean>>,
    ) {
        varToIdx.forEach { (iVarDecl, i) ->
            val iName = iVarDecl.bind.name
            // If the declaration has no scope, iEntry is null and never matches, because the entry
            // list holds no nulls; such a variable gets no co-dependencies.
            val iEntry = iVarDecl.scope?.lookup(iName)
            node.updates.forEach { stmt ->
                val iNameEntries = findAllIdentifierEntries(iName, stmt)

                // Only pairs with i < j are examined and both cells are written, keeping the
                // matrix symmetric; cost grows with variables squared times statements.
                varToIdx.forEach { (jVarDecl, j) ->
                    if (i < j) {
                        val jName = jVarDecl.bind.name
                        val jEntry = jVarDecl.scope?.lookup(jName)
                        val jNameEntries = findAllIdentifierEntries(jName, stmt)

                        // if both exist then co-dependency exists otherwise not
                        if (iNameEntries.contains(iEntry) && jNameEntries.contains(jEntry)) {
                            coDepMatrix[i][j] = true
                            coDepMatrix[j][i] = true
                        }
                    }
                }
            }
        }
    }

    private fun assessCoDependencyMatrixRemovals(
        idxToVar: List<VariableDecl>,
        varToIdx: Map<VariableDecl, Int>,
        node: BlockExpr,
        coDepMatrix: Array<Array<Boolean>>,
    ) {
        // Gathered once per block and shared by every variable's check.
        val returnStmts = findAllReturnStatements(node)
        varToIdx.forEach { (iVarDecl, i) ->
            val columns = coDepMatrix[i].withIndex()
            val name = iVarDecl.bind.name
            val entry = iVarDecl.scope?.lookup(name)
            val usedInReturnStmt = isUsedInReturnStatement(name, entry, returnStmts)

            log("Assessing[$name] row=$i co-dependencies(col): ${columns.joinToString { (col, value) -> "${idxToVar[col].bind.name}: $value" }}")

            // A variable feeding a return value keeps all its statements.
            if (usedInReturnStmt) {
                return@forEach
            }

            val allIndependent = columns.all { !it.value }

            if (allIndependent) {
                // With no co-dependencies only the variable's own statements matter.
                conditionallyMarkForRemoval(name, entry, node)
                return@forEach
            }

            // Recomputed per variable, so statements marked while assessing an earlier variable
            // are no longer candidates.
            val stmts = node.updates.filter { isStatementAllowedForRemoval(it) }
            for (stmt in stmts.reversed()) {
                val isEntryFound = findAllIdentifierEntries(name, stmt).contains(entry)
                // A lazy list of thunks, so isSafeForRemoval runs only for statements that mention
                // the variable, and all() stops at the first false.
                val canStmtBeRemoved =
                    lazy {
                        columns.map { (colIndex, value) ->
                            {
                                if (value) {
                                    isSafeForRemoval(colIndex, idxToVar, coDepMatrix, stmt, returnStmts, node)
                                } else {
                                    true
                                }
                            }
                        }
                    }
                // if variable we are analysing is not present in the statement
                if (!isEntryFound) continue

                // For row [false, true, false], only column 1 is checked; the walk stops at the
                // first statement that cannot go, keeping it and everything before it.
                if (canStmtBeRemoved.value.all { it() } &&
                    !stmt.producesSideEffects() && !returns(stmt)
                ) {
                    logRemoval(stmt)
                    stmt.markedForRemoval = true
                } else {
                    break
                }
            }
        }
    }

    /**
     * Walks removable statements last to first, passing over ones that do not mention the
     * variable. A mention with global side effects or a return stops the walk. A plain mention is
     * marked. A mention with localized side effects is marked only when it affects nothing but
     * this variable.
     */
    private fun conditionallyMarkForRemoval(
        name: String,
        entry: Entry?,
        body: BlockExpr,
    ) {
        val stmts = body.updates.filter { isStatementAllowedForRemoval(it) }
        for (stmt in stmts.reversed()) {
            val isEntryFound = findAllIdentifierEntries(name, stmt).contains(entry)
            val stmtProducesLocalizedSideEffects = stmt.producesLocalizedSideEffects()
            val stmtProducesSideEffects = stmt.producesSideEffects()

            if (isEntryFound && (stmtProducesSideEffects || returns(stmt))) {
                break
            }

            if (isEntryFound && !stmtProducesLocalizedSideEffects) {
                logRemoval(stmt)
                stmt.markedForRemoval = true
            }

            if (isEntryFound && stmtProducesLocalizedSideEffects) {
                val allVariableBindings =
                    (flattenAllChildren(stmt) + stmt)
                        .filterIsInstance<VariableBinding>()
                        .filter { it.producesLocalizedSideEffects }
                /*
                A statement should only be marked for removal if that statement is the only one with causal effect
                (specifically variable bindings that produce localized side effects in this case) in the block
                 */
                val isTheOnlyCausalLocalizedSideEffect =
                    allVariableBindings.all {
                        // If no binding in the statement reports localized side effects, all() is
                        // true and the statement is marked.
                        it.lhs.name == name && it.scope?.lookup(it.lhs.name) == entry
                    }
                if (isTheOnlyCausalLocalizedSideEffect) {
                    logRemoval(stmt)
                    stmt.markedForRemoval = true
                } else {
                    break
                }
            }
        }
    }

    /**
     * True when the co-dependent variable is absent from the statement or not updated by it;
     * otherwise the decision passes to isCoDependencySafeForRemoval.
     */
    internal fun isSafeForRemoval(
        colIndex: Int,
        idxToVar: List<VariableDecl>,
        coDepMatrix: Array<Array<Boolean>>,
        stmt: Statement,
        returnStatements: List<ReturnStmt>,
        node: BlockExpr,
    ): Boolean {
        val coDepName = idxToVar[colIndex].bind.name
        val scope = idxToVar[colIndex].scope
        val coDepEntry = scope?.lookup(coDepName)
        val isCoDepFound = findAllIdentifierEntries(coDepName, stmt).contains(coDepEntry)
        val allVariableBindings =
            lazy {
                (flattenAllChildren(stmt) + stmt)
                    .filterIsInstance<VariableBinding>()
            }
        val anyUpdateToCoDependency =
            lazy {
                // && binds tighter than ||: either the statement has global side effects and binds
                // the co-dependency from a returning right side, or it has none and binds it with
                // localized side effects.
                stmt.producesSideEffects() &&
                    allVariableBindings.value.any { it.lhs.name == coDepName && it.rhs.returns && it.scope?.lookup(coDepName) == coDepEntry } ||
                    (
                        !stmt.producesSideEffects() &&
                            allVariableBindings.value.any { it.lhs.name == coDepName && it.producesLocalizedSideEffects && it.scope?.lookup(coDepName) == coDepEntry }
                    )
            }

        return if (isCoDepFound && anyUpdateToCoDependency.value) {
            isCoDependencySafeForRemoval(colIndex, idxToVar, coDepMatrix, returnStatements, stmt, node.updates)
        } else {
            true
        }
    }

    /**
     * Unsafe if the variable feeds a return statement or a later statement still depends on it;
     * otherwise every higher-indexed co-dependency must also be safe.
     */
    private fun isCoDependencySafeForRemoval(
        colIndex: Int,
        idxToVar: List<VariableDecl>,
        coDepMatrix: Array<Array<Boolean>>,
        returnStmts: List<ReturnStmt>,
        statement: Statement,
        stmts: List<Statement>,
    ): Boolean {
        val name = idxToVar[colIndex].bind.name
        val scope = idxToVar[colIndex].scope
        val entry = scope?.lookup(name)
        val usedInReturnStmt = isUsedInReturnStatement(name, entry, returnStmts)
        // If the statement were absent, indexOf gives -1 and every statement would count as later.
        val idxOfStmt = stmts.indexOf(statement)
        val laterStmts = stmts.withIndex().filter { (i, _) -> i > idxOfStmt }

        val producesLaterSideEffects =
            lazy {
                laterStmts.any { (_, stmt) ->
                    val isEntryFound = findAllIdentifierEntries(name, stmt).contains(entry)
                    val allVariableBindings =
                        (flattenAllChildren(stmt) + stmt).filterIsInstance<VariableBinding>()
                    val anyLocalizedEffect =
                        allVariableBindings.any {
                            it.lhs.name == name &&
                                it.producesLocalizedSideEffects &&
                                it.scope?.lookup(it.lhs.name) == entry
                        }

                    // Parsed as (global side effects and a mention) or a localized-effect binding
                    // to this same variable.
                    stmt.producesSideEffects() &&
                        isEntryFound ||
                        anyLocalizedEffect
                }
            }
        if (!usedInReturnStmt && !producesLaterSideEffects.value) {
            // Only higher indices are followed, so with a–b–c linked the chain checks b, then c,
            // and the symmetric matrix cannot cause endless recursion.
            val laterCoDeps = coDepMatrix[colIndex].withIndex().filter { it.index > colIndex && it.value }

            // co-dependent
            val checks: List<() -> Boolean> =
                laterCoDeps.map { (i, _) ->
                    { isCoDependencySafeForRemoval(i, idxToVar, coDepMatrix, returnStmts, statement, stmts) }
                }
            return checks.all { it.invoke() }
        } else {
            return false
        }
    }

    /**
     * Only these statement kinds are ever marked by the block analysis.
     */
    private fun isStatementAllowedForRemoval(stmt: Statement) =
        !stmt.markedForRemoval && when (stmt) {
            is ForStmt,
            is ExprStmt,
            is VariableDecl,
            is VariableBinding,
            -> true

            else -> false
        }

    private fun findAllReturnStatements(node: ASTNode): List<ReturnStmt> {
        // Lambda bodies are skipped, so a return inside a lambda does not protect a block
        // variable, while returns in other nested nodes do.
        val base = node.children().filterNot { it is LambdaExpr }
        val direct = base.filterIsInstance<ReturnStmt>()
        val nested = base.flatMap { findAllReturnStatements(it) }
        return direct + nested
    }

    /**
     * Also treats a declaration initialiser or binding right side that returns as returning.
     */
    private fun returns(stmt: Statement) =
        when {
            stmt.returns -> true
            (stmt as? VariableDecl)?.expr?.returns == true -> true
            (stmt as? VariableBinding)?.rhs?.returns == true -> true
            (stmt as? PropertyBinding)?.rhs?.returns == true -> true
            else -> false
        }

    private fun flattenAllChildren(node: ASTNode): List<ASTNode> {
        // The node itself is excluded; callers append it when they need it.
        val children = node.children()
        return children + children.flatMap { flattenAllChildren(it) }
    }

    internal fun findAllIdentifierEntries(
        name: String,
        node: ASTNode,
    ): List<Entry> {
        // Only children are inspected, so an identifier that is itself the passed node is not
        // reported.
        val children = node.children()
        // Each matching identifier resolves through its own scope, and distinct() keeps
        // one entry per node; e.g. `x + x` gives one entry at that level.
        val identifiers = children.filterIsInstance<Identifier>().filter { it.name == name }
        val entries =
            identifiers.mapNotNull { n ->
                n.scope?.lookup(name)
            }.distinct()
        // look for all identifiers in a recursive manner
        return entries + children.flatMap { c -> findAllIdentifierEntries(name, c) }
    }

    private fun isUsedInReturnStatement(
        name: String,
        entry: Entry?,
        returnStmts: List<ReturnStmt>,
    ): Boolean =
        returnStmts.any { findAllIdentifierEntries(name, it).contains(entry) }
}
