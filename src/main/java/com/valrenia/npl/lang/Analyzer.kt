/*
 * Drives semantic analysis of parsed statements. forUrl queues one thunk per top-level statement
 * of each accepted file. after drains that queue, and after each thunk it runs whatever deferred
 * visits were pending at that moment. visit stores the scope and its flow on a node, then hands
 * the node to a per-kind NodeAnalyzer that gets this Analyzer and can call back into visit,
 * addThunk, addDeferredVisit or withScope. A CompileErrorException thrown by a thunk is collected
 * into the context instead of stopping the loop, and a deferred visit still pending once the queue
 * is empty is thrown as a type-inference error.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.naming.TaggerUtils
import java.net.URL
import java.util.LinkedList

class Analyzer(
    context: CompilerContext,
    private val parsedSources: Map<URL, List<Statement>>,
    private val fileScopes: Map<URL, Scope>,
    private val filter: (URL) -> Boolean,
    val tagger: (String) -> String,
) : CompilerPass(context) {
    /**
     * Counter used only by genLambdaName; it only grows, so each lambda name generated by one
     * Analyzer is distinct.
     */
    private var nameSeq: Int = 0

    /**
     * Queue to append all thunks during the whole process plus all analyzers own thunks
     */
    val thunks: LinkedList<() -> Unit> = LinkedList()

    /**
     * Visits postponed until after a thunk finishes; each DeferredContext supplies the name and
     * sourceInfo reported if it never runs.
     */
    val deferredVisits: LinkedList<DeferredVisit> = LinkedList()

    /**
     * Post-increment, so the first call yields "<lambda-0>" and the next "<lambda-1>".
     */
    internal fun genLambdaName() = "<lambda-${nameSeq++}>"

    /**
     * With a receiver type id, the result is "/" plus the untagged receiver id, "::", and the
     * tagged name minus one leading slash; if tagged is "/a.f" and the untagged id is "T", that
     * gives "/T::a.f".
     */
    fun qualifiedName(
        scope: Scope,
        name: String,
        receiverTypeRef: TypeRef? = null,
    ) = tagger(scope.qualifiedName(name)).let { tagged ->
        // The tag goes on the function's own name, since a prototype id's receiver may carry none.
        receiverTypeRef?.typeId?.let { "/${with(TaggerUtils) { it.untagged() }}::${tagged.removePrefix("/")}" } ?: tagged
    }

    fun addThunk(thunk: () -> Unit) {
        thunks.add(thunk)
    }

    /**
     * Deferred visits are run only from after(), between thunks, never at the point they are
     * added.
     */
    fun addDeferredVisit(context: DeferredContext, thunk: () -> Unit) {
        deferredVisits.add(DeferredVisit(context, thunk))
    }

    /**
     * Flow and scope are recorded on the node before dispatch, so the analyzer and any later
     * reader see the scope's state at this point.
     */
    fun visit(scope: MutableScope, node: ASTNode) {
        node.flow = scope.flow
        node.scope = scope
        val analyzer: NodeAnalyzer<out ASTNode> = when (node) {
            is BooleanLiteralExpr -> LiteralAnalyzer(this, TypeRef.booleanValue)
            is StringLiteralExpr -> LiteralAnalyzer(this, TypeRef.textValue)
            is PartyLiteralExpr -> LiteralAnalyzer(this, TypeRef.partyValue)
            is NumberLiteralExpr -> LiteralAnalyzer(this, TypeRef.numberValue)
            is TimeLiteralExpr -> LiteralAnalyzer(this, TypeRef.dateTimeValue)
            is CreateExpr -> CreateExprAnalyzer(this)
            is SelectExpr -> SelectExprAnalyzer(this)
            is WithExpr -> WithExprAnalyzer(this)
            is IfExpr -> IfExprAnalyzer(this)
            is BinOpExpr -> BinOpExprAnalyzer(this)
            is MemberExpr -> MemberExprAnalyzer(this)
            is MatchConditionBranch -> MatchConditionBranchAnalyzer(this)
            is MatchElseBranch -> MatchElseBranchAnalyzer(this)
            is MatchExpr -> MatchExprAnalyzer(this)
            is ThisExpr -> ThisExprAnalyzer(this)
            is BlockExpr -> BlockExprAnalyzer(this)
            is Identifier -> IdentifierAnalyzer(this)
            is InvokeExpr -> InvokeExprAnalyzer(this)
            is LambdaExpr -> LambdaExprAnalyzer(this)
            is TypedIdentifier -> TypedIdentifierAnalyzer(this)
            is ReturnStmt -> ReturnStatementAnalyzer(this)
            is BecomeStmt -> BecomeStatementAnalyzer(this)
            is ForStmt -> ForStatementAnalyzer(this)
            is ForStmtElementDecl -> ForElementDeclAnalyzer(this)
            is VariableBinding -> VariableBindingAnalyzer(this)
            is PropertyBinding -> PropertyBindingAnalyzer(this)
            is NotifyStmt -> NotifyStatementAnalyzer(this)
            is ExprStmt -> ExprStatementAnalyzer(this)
            is PackageStmt -> NoopStatementAnalyzer(this)
            is UseStmt -> NoopStatementAnalyzer(this)
            is RequireStmt -> RequireStmtAnalyzer(this)
            is NotificationDecl -> NotificationDeclAnalyzer(this)
            is IdentifierDecl -> IdentifierDeclAnalyzer(this)
            is StateDecl -> StateDeclAnalyzer(this)
            is StructDecl -> StructDeclAnalyzer(this)
            is ProtocolDecl -> ProtocolDeclAnalyzer(this)
            is PermissionDecl -> ActionDeclAnalyzer(this)
            is ObligationDecl -> ActionDeclAnalyzer(this)
            is ConstDecl -> ConstDeclAnalyzer(this)
            is VariableDecl -> VariableDeclAnalyzer(this)
            is EnumDecl -> EnumDeclAnalyzer(this)
            is FunctionDecl -> FunctionDeclAnalyzer(this)
            is UnionDecl -> UnionDeclAnalyzer(this)
            is SymbolDecl -> SymbolDeclAnalyzer(this)
            // No analyzer exists for these nodes
            is IsExpr -> throw IllegalStateException("No handler for ${node::class.simpleName}")
            is ListedParty -> throw IllegalStateException("No handler for ${node::class.simpleName}")
            is ExternalParty -> throw IllegalStateException("No handler for ${node::class.simpleName}")
            is ConstructorParameterDecl -> throw IllegalStateException("No handler for ${node::class.simpleName}")
            is PropertyDecl -> throw IllegalStateException("No handler for ${node::class.simpleName}")
            is DerivedTypeExpr,
            is SimpleTypeExpr,
            is FunctionTypeExpr,
            is AutoTypeExpr ,-> TypeExprAnalyzer(this)
        }
        analyzer.visit(scope, node)
    }

    fun addWarning(warning: CompileWarningException) {
        context.warnings.add(warning)
    }

    /**
     * Rejected files add nothing, and getValue throws if an accepted url is absent from either
     * map.
     */
    override fun forUrl(url: URL) {
        if (!filter(url)) {
            return
        }

        val fileContext = SourceContext
        val localScope = fileScopes.getValue(url)
        // One MutableScope wraps the file's scope and is shared by all of the file's top-level
        // statements.
        val fileScope = MutableScope(fileContext, localScope)

        val statements = parsedSources.getValue(url)
        // Statements are only queued here; nothing is visited until after(), once every accepted
        // file has been queued.
        statements.forEach { statement ->
            thunks.add { visit(fileScope, statement) }
        }
    }

    override fun after() {
        while (thunks.isNotEmpty()) {
            try {
                thunks.poll().invoke()
                // The size is read once, so deferred visits added while these run wait for the
                // next thunk instead of being run in this round.
                repeat(deferredVisits.size) {
                    deferredVisits.poll()?.let { (_, visitation) -> visitation() }
                }
            } catch (e: CompileErrorException) {
                // An error also skips the rest of this round's deferred visits, which stay queued
                // for the next thunk.
                context.errors.add(e)
            }
        }

        // Only the first leftover deferred visit is reported, and it is thrown rather than added
        // to the error list.
        if (deferredVisits.isNotEmpty()) {
            deferredVisits.first().let {
                throw TypeInferenceErrorException(it.component1().name, it.component1().sourceInfo)
            }
        }
    }

    fun <T : Any> withScope(parent: Scope, kind: ScopeContext, block: (MutableScope) -> T): T {
        val child = MutableScope(kind, parent)

        // Copy the flow information from the parent to the child scope
        // and only extract any removed information from the block afterward,
        // i.e. explicitly preserve flow information external to the inner scope.
        child.flow = parent.flow
        val o = block(child)
        // Flow returns to the parent with casts on names declared in the child removed, because
        // those names do not exist outside it.
        parent.flow = child.flow.withoutCast(child.entries.keys())

        return o
    }

    /**
     * Links the declared function type's side-effect check to the actual one, then recurses into
     * both result types, ending when either is not a function type.
     */
    fun updateFunctionalTypeProducesSideEffects(returnTypeRef: TypeRef?, actualTypeRef: TypeRef?) {
        returnTypeRef ?: return
        actualTypeRef ?: return

        if (actualTypeRef is UnacceptableTypeRef) return
        // An auto type still unknown is retried in a new thunk, so the link is made once inference
        // has resolved it.
        if (actualTypeRef is AutoTypeRef && actualTypeRef.actualRef is UnknownTypeRef) {
            addThunk { updateFunctionalTypeProducesSideEffects(returnTypeRef, actualTypeRef) }
        } else {
            val returns = returnTypeRef.resolved as? FunctionType
            val actual = actualTypeRef.resolved as? FunctionType
            if (returns != null) {
                // The lambda reads the actual flag at call time, so later changes to it show
                // through; it gives false if the actual type is not a function type.
                returns.producesSideEffects = { actual?.producesSideEffects?.invoke() ?: false }
            }
            updateFunctionalTypeProducesSideEffects(returns?.result, actual?.result)
        }
    }
}
