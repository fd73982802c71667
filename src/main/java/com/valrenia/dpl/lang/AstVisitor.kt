/*
 * Turns an ANTLR parse tree for NPL source into AST nodes and collects non-fatal warnings along
 * the way. The entry point parse walks the root's package statement, use statements and top-level
 * statements in that order. Each visit method builds its node through source, which stamps the
 * node with the span of the parse-tree context it came from. Most methods call each other
 * directly, and generic visit dispatch is used only where the child's rule type varies. Action
 * declarations are the exception to one-node-per-call: a node is created empty and then filled
 * field by field by a fixed sequence of helpers.
 */
package com.valrenia.dpl.lang

import com.valrenia.npl.grammar.NplParser.ActionBodyContext
import com.valrenia.npl.grammar.NplParser.ActionDeclContext
import com.valrenia.npl.grammar.NplParser.ActionHeadContext
import com.valrenia.npl.grammar.NplParser.ActionIdentifierContext
import com.valrenia.npl.grammar.NplParser.ActionReturnsContext
import com.valrenia.npl.grammar.NplParser.ActionStatesContext
import com.valrenia.npl.grammar.NplParser.AnnotationContext
import com.valrenia.npl.grammar.NplParser.BecomeStmtContext
import com.valrenia.npl.grammar.NplParser.BinaryOpContext
import com.valrenia.npl.grammar.NplParser.BlockContext
import com.valrenia.npl.grammar.NplParser.BooleanLiteralContext
import com.valrenia.npl.grammar.NplParser.CallExprContext
import com.valrenia.npl.grammar.NplParser.ConstDeclContext
import com.valrenia.npl.grammar.NplParser.CreateExprContext
import com.valrenia.npl.grammar.NplParser.EnumDeclContext
import com.valrenia.npl.grammar.NplParser.EnumIdentifierContext
import com.valrenia.npl.grammar.NplParser.EnumVariantIdentifierContext
import com.valrenia.npl.grammar.NplParser.EvaluateExprContext
import com.valrenia.npl.grammar.NplParser.ExprContext
import com.valrenia.npl.grammar.NplParser.ExprListContext
import com.valrenia.npl.grammar.NplParser.ExprStmtContext
import com.valrenia.npl.grammar.NplParser.FieldIdentifierContext
import com.valrenia.npl.grammar.NplParser.FunctionContext
import com.valrenia.npl.grammar.NplParser.FunctionDeclContext
import com.valrenia.npl.grammar.NplParser.FunctionIdentifierContext
import com.valrenia.npl.grammar.NplParser.GuardsContext
import com.valrenia.npl.grammar.NplParser.IdentifierContext
import com.valrenia.npl.grammar.NplParser.IfExprContext
import com.valrenia.npl.grammar.NplParser.IsExprContext
import com.valrenia.npl.grammar.NplParser.LambdaLiteralContext
import com.valrenia.npl.grammar.NplParser.MatchCaseContext
import com.valrenia.npl.grammar.NplParser.MatchCaseExpressionContext
import com.valrenia.npl.grammar.NplParser.MatchExprContext
import com.valrenia.npl.grammar.NplParser.MemberDeclContext
import com.valrenia.npl.grammar.NplParser.MemberTypedIdentifierContext
import com.valrenia.npl.grammar.NplParser.MemberTypedIdentifiersContext
import com.valrenia.npl.grammar.NplParser.NotificationDeclContext
import com.valrenia.npl.grammar.NplParser.NotificationIdentifierContext
import com.valrenia.npl.grammar.NplParser.NotifyStmtContext
import com.valrenia.npl.grammar.NplParser.NumberLiteralContext
import com.valrenia.npl.grammar.NplParser.ObligationDeclContext
import com.valrenia.npl.grammar.NplParser.PackageStmtContext
import com.valrenia.npl.grammar.NplParser.ParenExprContext
import com.valrenia.npl.grammar.NplParser.PartyContext
import com.valrenia.npl.grammar.NplParser.PartyLiteralContext
import com.valrenia.npl.grammar.NplParser.PermissionDeclContext
import com.valrenia.npl.grammar.NplParser.PropertyBindingContext
import com.valrenia.npl.grammar.NplParser.ProtocolDeclContext
import com.valrenia.npl.grammar.NplParser.ProtocolIdentifierContext
import com.valrenia.npl.grammar.NplParser.QualifiedIdentifierContext
import com.valrenia.npl.grammar.NplParser.QualifiedNameContext
import com.valrenia.npl.grammar.NplParser.ResumeIdentifierContext
import com.valrenia.npl.grammar.NplParser.ReturnStmtContext
import com.valrenia.npl.grammar.NplParser.RootContext
import com.valrenia.npl.grammar.NplParser.SimpleTypeContext
import com.valrenia.npl.grammar.NplParser.StateDeclContext
import com.valrenia.npl.grammar.NplParser.StateIdentifierContext
import com.valrenia.npl.grammar.NplParser.StatementContext
import com.valrenia.npl.grammar.NplParser.StructDeclContext
import com.valrenia.npl.grammar.NplParser.StructExprContext
import com.valrenia.npl.grammar.NplParser.StructIdentifierContext
import com.valrenia.npl.grammar.NplParser.SymbolDeclContext
import com.valrenia.npl.grammar.NplParser.SymbolIdentifierContext
import com.valrenia.npl.grammar.NplParser.TailExprContext
import com.valrenia.npl.grammar.NplParser.TextLiteralContext
import com.valrenia.npl.grammar.NplParser.ThisExprContext
import com.valrenia.npl.grammar.NplParser.ThisMemberIdentifierContext
import com.valrenia.npl.grammar.NplParser.TimeLiteralContext
import com.valrenia.npl.grammar.NplParser.TimeRestrictionContext
import com.valrenia.npl.grammar.NplParser.TopExprStmtContext
import com.valrenia.npl.grammar.NplParser.TypeExprContext
import com.valrenia.npl.grammar.NplParser.TypeIdentifierContext
import com.valrenia.npl.grammar.NplParser.TypedIdentifierContext
import com.valrenia.npl.grammar.NplParser.TypedIdentifiersContext
import com.valrenia.npl.grammar.NplParser.UnaryOpContext
import com.valrenia.npl.grammar.NplParser.UnionDeclContext
import com.valrenia.npl.grammar.NplParser.UnionIdentifierContext
import com.valrenia.npl.grammar.NplParser.UseStmtContext
import com.valrenia.npl.grammar.NplParser.VariableBindingContext
import com.valrenia.npl.grammar.NplParser.VariableDeclContext
import com.valrenia.npl.grammar.NplParser.VariableIdentifierContext
import com.valrenia.npl.grammar.NplParserBaseVisitor
import org.antlr.v4.runtime.ParserRuleContext
import org.antlr.v4.runtime.tree.TerminalNode

/**
 * NPL AST visitor
 */
class AstVisitor : NplParserBaseVisitor<ASTNode>() {

    /**
     * Shared by every parse on this instance and never cleared, so a second parse call on the same
     * visitor also returns the warnings from earlier calls. Guards without a message and field
     * annotations add to it.
     */
    private val warnings = mutableListOf<CompileWarningException>()

    /**
     * Result order is fixed: package statement (if any), then use statements, then top-level
     * statements, each group in source order. The returned warnings are a copy of the list taken
     * at the end of the walk.
     */
    fun parse(ctx: RootContext): ParseSuccess {
        // A missing package statement yields null here; filterNotNull below drops it rather than
        // putting a null node in the result.
        val stmt = ctx.packageStmt()?.let { visitPackageStmt(it) }
        val useStmts = ctx.useStmt()?.map { visitUseStmt(it) }
        val statements = ctx.statement()?.map { parseStatement(it) }

        // With no package and no use statements, e.g. a root holding only two statements, the
        // result is just those two nodes.
        val result = listOf(stmt).filterNotNull() + useStmts.orEmpty() + statements.orEmpty()

        return ParseSuccess(warnings.toList(), result)
    }

    /**
     * Statement alternatives are distinct rule contexts, so generic dispatch picks the right visit
     * method. The cast throws ClassCastException if that method returns a node that is not a
     * Statement.
     */
    private fun parseStatement(ctx: StatementContext): Statement {
        return visit(ctx) as Statement
    }

    /**
     * Only the first and last characters of the token are removed; the characters in between are
     * kept as written, with no escape handling here.
     */
    override fun visitTextLiteral(ctx: TextLiteralContext): StringLiteralExpr = source(ctx) {
        StringLiteralExpr(parseText(ctx.TEXT_LITERAL()))
    }

    override fun visitNumberLiteral(ctx: NumberLiteralContext): NumberLiteralExpr =
        source(ctx, AstVisitorVisitNumberLiteralClosure(ctx))

    override fun visitBooleanLiteral(ctx: BooleanLiteralContext): BooleanLiteralExpr =
        source(ctx, AstVisitorVisitBooleanLiteralClosure(ctx))

    override fun visitTimeLiteral(ctx: TimeLiteralContext): TimeLiteralExpr =
        source(ctx, AstVisitorVisitTimeLiteralClosure(ctx))

    /**
     * A party is either a plain name, which becomes an unresolved Identifier, or a quoted party
     * literal; the IDENTIFIER token is checked first.
     */
    override fun visitParty(ctx: PartyContext): Expr = source(ctx) {
        if (ctx.IDENTIFIER() != null) {
            Identifier(ctx.IDENTIFIER().text)
        } else {
            visitPartyLiteral(ctx.partyLiteral())
        }
    }

    /**
     * The party literal keeps everything between its surrounding quotes, so a token of six
     * characters yields a four-character name.
     */
    override fun visitPartyLiteral(ctx: PartyLiteralContext): PartyLiteralExpr = source(ctx) {
        PartyLiteralExpr(ctx.PARTY_LITERAL().text.unquote())
    }

    override fun visitLambdaLiteral(ctx: LambdaLiteralContext): LambdaExpr =
        source(ctx, AstVisitorVisitLambdaLiteralClosure(this, ctx))

    // Expressions

    internal fun parseExpr(ctx: ExprContext): Expr = visit(ctx) as Expr

    /**
     * Arguments keep their source order, and an empty list context yields an empty list.
     */
    internal fun parseExprList(exprs: ExprListContext): List<Expr> = exprs.expr().map(this::parseExpr)

    override fun visitTailExpr(ctx: TailExprContext): Expr = source(ctx, AstVisitorVisitTailExprClosure(this, ctx))

    override fun visitCallExpr(ctx: CallExprContext): InvokeExpr = source(ctx, AstVisitorVisitCallExprClosure(this, ctx))

    /**
     * Fields become name-to-expression pairs in source order. Duplicate field names are kept as
     * separate pairs here and are not merged.
     */
    override fun visitStructExpr(ctx: StructExprContext) = source(ctx) {
        val struct = visitStructIdentifier(ctx.structIdentifier())
        val fields = ctx.structFields().structField().map {
            val name = visitFieldIdentifier(it.fieldIdentifier()).name
            val expr = parseExpr(it.expr())
            name to expr
        }
        StructExpr(struct, fields)
    }

    /**
     * No wrapper node is made for parentheses. The inner expression's node is returned and then
     * re-stamped with the span of the whole parenthesised context, brackets included.
     */
    override fun visitParenExpr(ctx: ParenExprContext): Expr = source(ctx) { parseExpr(ctx.expr()) }

    // Identifiers

    override fun visitIdentifier(ctx: IdentifierContext): Identifier =
        source(ctx, AstVisitorVisitIdentifierClosure(ctx))
    override fun visitQualifiedIdentifier(ctx: QualifiedIdentifierContext): Identifier =
        source(ctx, AstVisitorVisitQualifiedIdentifierClosure(ctx))
    override fun visitFunctionIdentifier(ctx: FunctionIdentifierContext): Identifier =
        source(ctx, AstVisitorVisitFunctionIdentifierClosure(ctx))

    override fun visitNotificationIdentifier(ctx: NotificationIdentifierContext): Identifier =
        source(ctx, AstVisitorVisitNotificationIdentifierClosure(ctx))

    override fun visitResumeIdentifier(ctx: ResumeIdentifierContext): Identifier =
        source(ctx, AstVisitorVisitResumeIdentifierClosure(ctx))
    override fun visitTypeIdentifier(ctx: TypeIdentifierContext): Identifier =
        source(ctx, AstVisitorVisitTypeIdentifierClosure(ctx))
    override fun visitSymbolIdentifier(ctx: SymbolIdentifierContext): Identifier =
        source(ctx, AstVisitorVisitSymbolIdentifierClosure(ctx))
    override fun visitProtocolIdentifier(ctx: ProtocolIdentifierContext): Identifier =
        source(ctx, AstVisitorVisitProtocolIdentifierClosure(ctx))
    override fun visitStateIdentifier(ctx: StateIdentifierContext): Identifier =
        source(ctx, AstVisitorVisitStateIdentifierClosure(ctx))
    override fun visitActionIdentifier(ctx: ActionIdentifierContext): Identifier =
        source(ctx, AstVisitorVisitActionIdentifierClosure(ctx))
    override fun visitStructIdentifier(ctx: StructIdentifierContext): Identifier =
        source(ctx, AstVisitorVisitStructIdentifierClosure(ctx))
    override fun visitFieldIdentifier(ctx: FieldIdentifierContext): Identifier =
        source(ctx, AstVisitorVisitFieldIdentifierClosure(ctx))

    override fun visitThisMemberIdentifier(ctx: ThisMemberIdentifierContext): Identifier =
        source(ctx, AstVisitorVisitThisMemberIdentifierClosure(ctx))

    override fun visitVariableIdentifier(ctx: VariableIdentifierContext): Identifier =
        source(ctx, AstVisitorVisitVariableIdentifierClosure(ctx))
    override fun visitUnionIdentifier(ctx: UnionIdentifierContext): Identifier =
        source(ctx, AstVisitorVisitUnionIdentifierClosure(ctx))
    override fun visitEnumIdentifier(ctx: EnumIdentifierContext): Identifier =
        source(ctx, AstVisitorVisitEnumIdentifierClosure(ctx))
    override fun visitEnumVariantIdentifier(ctx: EnumVariantIdentifierContext): Identifier =
        source(ctx, AstVisitorVisitEnumVariantIdentifierClosure(ctx))

    override fun visitCreateExpr(ctx: CreateExprContext): CreateExpr = source(ctx) {
        val protocol = visitProtocolIdentifier(ctx.protocolIdentifier())
        // A missing party list gives an empty list instead of null, through the optionalList
        // helper in the companion object.
        val parties = ctx.partyList().party().optionalList(AstVisitorVisitCreateExprPartiesClosure1x1(this))
        // Missing arguments likewise become an empty list, so CreateExpr always receives non-null
        // lists.
        val arguments = ctx.exprList().optionalExprList()
        CreateExpr(protocol, parties, arguments)
    }

    /**
     * Receiver may be null; the optional helper in the companion object turns a null receiver into
     * an empty list.
     */
    internal fun ExprListContext?.optionalExprList(): List<Expr> = optional { parseExprList(it) }

    override fun visitNotifyStmt(ctx: NotifyStmtContext) = source(ctx) {
        // Arguments are optional, and no list gives an empty argument list; the resume identifier
        // below stays null when absent.
        val arguments = ctx.exprList()?.let(::parseExprList).orEmpty()
        val identifier = visitNotificationIdentifier(ctx.notificationIdentifier())
        val resume = ctx.resumeIdentifier()?.let(::visitResumeIdentifier)
        NotifyStmt(identifier, arguments, resume)
    }

    /**
     * Both the nested and the top-level expression statement produce the same ExprStmt node, so
     * later stages cannot tell them apart by type.
     */
    override fun visitExprStmt(ctx: ExprStmtContext) = source(ctx) { ExprStmt(parseExpr(ctx.expr())) }
    override fun visitTopExprStmt(ctx: TopExprStmtContext): ExprStmt = source(ctx) { ExprStmt(parseExpr(ctx.expr())) }

    // Rules

    private fun parseQualifiedName(ctx: QualifiedNameContext): List<Identifier> {
        return ctx.qualifiedIdentifier().map(this::visitQualifiedIdentifier)
    }

    /**
     * A package name such as a.b.c becomes a list of three identifiers, each carrying its own
     * source span.
     */
    override fun visitPackageStmt(ctx: PackageStmtContext): PackageStmt = source(ctx) {
        PackageStmt(parseQualifiedName(ctx.qualifiedName()))
    }

    override fun visitUseStmt(ctx: UseStmtContext): UseStmt = source(ctx) {
        UseStmt(parseQualifiedName(ctx.qualifiedName()))
    }

    override fun visitVariableDecl(ctx: VariableDeclContext): VariableDecl = source(ctx) {
        val lhs = parseTypedIdentifier(ctx.typedIdentifier())
        val rhs = parseExpr(ctx.expr())
        VariableDecl(lhs, rhs)
    }

    override fun visitMemberDecl(ctx: MemberDeclContext): PropertyDecl = source(ctx) {
        val lhs = parseMemberTypedIdentifier(ctx.memberTypedIdentifier())
        val rhs = parseExpr(ctx.expr())
        PropertyDecl(lhs, rhs)
    }

    override fun visitConstDecl(ctx: ConstDeclContext): ConstDecl = source(ctx) {
        val lhs = parseTypedIdentifier(ctx.typedIdentifier())
        // The constant literal may be any literal alternative, so generic dispatch is used and the
        // result is cast to Expr.
        val rhs = visit(ctx.constantLiteral()) as Expr
        ConstDecl(lhs, rhs)
    }

    override fun visitStructDecl(ctx: StructDeclContext): StructDecl = source(ctx) {
        val ident = visitStructIdentifier(ctx.structIdentifier())
        val members = parseTypedIdentifiers(ctx.typedIdentifiers())
        StructDecl(ident, members)
    }

    override fun visitUnionDecl(ctx: UnionDeclContext): UnionDecl = source(ctx) {
        val ident = visitUnionIdentifier(ctx.unionIdentifier())
        // Member types are parsed in order, and each one can be a simple type or a function type.
        val types = ctx.typeExprList().typeExpr().map(this::parseTypeExpr)
        UnionDecl(ident, types)
    }

    override fun visitEnumDecl(ctx: EnumDeclContext): EnumDecl = source(ctx) {
        val identifier = visitEnumIdentifier(ctx.enumIdentifier())
        val variants = ctx.enumVariantIdentifiers().enumVariantIdentifier().map(this::visitEnumVariantIdentifier)
        EnumDecl(identifier, variants)
    }

    /**
     * Cases keep their source order, so an else branch written before other cases stays in that
     * position.
     */
    override fun visitMatchExpr(ctx: MatchExprContext): MatchExpr = source(ctx) {
        val expr = parseExpr(ctx.expr())
        val cases = ctx.matchCase().map(this::visitMatchCase)
        MatchExpr(expr, cases)
    }

    /**
     * An ELSE token makes an unconditional branch that keeps only its result expression; any other
     * case also carries the pattern to test.
     */
    override fun visitMatchCase(ctx: MatchCaseContext): MatchBranch = source(ctx) {
        if (ctx.ELSE() != null) {
            MatchElseBranch(parseExpr(ctx.expr()))
        } else {
            MatchConditionBranch(
                visitMatchCaseExpression(ctx.matchCaseExpression()),
                parseExpr(ctx.expr()),
            )
        }
    }

    override fun visitMatchCaseExpression(ctx: MatchCaseExpressionContext): Expr = source(ctx) {
        // An is-type test is preferred when present; otherwise the case pattern is the member
        // expression, reached through the inherited visit method and cast to Expr.
        ctx.isExpr()?.let(::visitIsExpr) ?: visitMemberExpr(ctx.memberExpr()) as Expr
    }

    /**
     * The tested value is not stored in IsExpr, only the type; the value comes from the enclosing
     * match expression.
     */
    override fun visitIsExpr(ctx: IsExprContext): IsExpr = source(ctx) { IsExpr(parseTypeExpr(ctx.typeExpr())) }

    // Statements

    override fun visitBlock(ctx: BlockContext): BlockExpr = source(ctx) {
        // Each update statement goes through generic dispatch and a cast to Statement, in source
        // order; an empty block gives an empty list.
        BlockExpr(ctx.updateStatement().map { visit(it) as Statement }.toMutableList())
    }

    override fun visitReturnStmt(ctx: ReturnStmtContext): ReturnStmt = source(ctx) {
        // A bare return with no expression gives a ReturnStmt holding null.
        ReturnStmt(ctx.expr()?.let(::parseExpr))
    }

    // Declarations

    override fun visitProtocolDecl(ctx: ProtocolDeclContext): ProtocolDecl =
        source(ctx, AstVisitorVisitProtocolDeclClosure(this, ctx))

    /**
     * Returns null, not an empty list, when the guards context is absent. Each guard keeps its
     * text message when one is given. Otherwise a deprecation warning is recorded and the guard's
     * own source snippet becomes the message.
     */
    internal fun parseGuards(ctx: GuardsContext?): List<GuardStmt>? = ctx?.guard()?.map { g ->
        val msg = g.TEXT_LITERAL()?.let(::parseText) ?: (
            g.expr().let {
                // Source info is read from the raw parse tree here, before the expression is
                // turned into a node below.
                val sourceInfo = AstBuilder.getSourceInfo(it)
                warnings.add(GuardWithoutMessageDeprecatedWarningException(sourceInfo))
                sourceInfo.snippet
            }
            )
        // One GuardStmt is produced per guard, in source order, whether or not a message was
        // given.
        GuardStmt(parseExpr(g.expr()), msg)
    }

    override fun visitSymbolDecl(ctx: SymbolDeclContext): SymbolDecl = source(ctx) {
        SymbolDecl(visitSymbolIdentifier(ctx.symbolIdentifier()))
    }

    override fun visitBecomeStmt(ctx: BecomeStmtContext): BecomeStmt = source(ctx) {
        BecomeStmt(visitStateIdentifier(ctx.stateIdentifier()))
    }

    /**
     * A missing modifier token gives DEFAULT, and any token type not listed below throws
     * IllegalStateException through error.
     */
    internal fun parseStateDecl(ctx: StateDeclContext): StateDecl = source(ctx) {
        // 13 and 9 are the token types of the initial and final state modifiers
        val modifier = when (val type = ctx.mod?.type) {
            null -> StateModifier.DEFAULT
            13 -> StateModifier.INITIAL
            9 -> StateModifier.FINAL
            else -> error("unknown type $type")
        }
        StateDecl(
            visitStateIdentifier(ctx.stateIdentifier()),
            modifier,
        )
    }

    /**
     * Fills the identifier, parties, unanimity flag and parameters on a declaration that was
     * created empty. Parties are stored before the unanimity check runs, so on a failed check decl
     * is left partly filled when the exception propagates.
     */
    private fun parseActionHead(decl: ActionDecl, ctx: ActionHeadContext) {
        val identifier = visitActionIdentifier(ctx.actionIdentifier())
        // A missing party list becomes an empty list.
        val parties = ctx.actionPartySpecifier().party().optionalList(AstVisitorParseActionHeadPartiesClosure(this))
        decl.identifier = identifier
        decl.parties = parties

        // 69 and 70 are the token types of the party separators; without a separator at most one party is allowed
        val isUnanimous = when (ctx.actionPartySpecifier().sep?.type) {
            69 -> false
            70 -> true
            // Zero or one party without a separator counts as unanimous; two or more parties
            // without a separator fail through error.
            null -> if (parties.size > 1) {
                error("Unknown type '${ctx.actionPartySpecifier().sep?.type}'")
            } else {
                true
            }
            else -> error("Unknown type '${ctx.actionPartySpecifier().sep?.type}'")
        }

        // Trace: two parties joined by the separator that maps to false, one of them external. If
        // the other is a listed party the error is about mixing, and if neither is listed the
        // error is that only one external party is allowed.
        if (!isUnanimous && parties.any { it is ExternalParty }) {
            val error = if (parties.any { it is ListedParty }) {
                Error.mixingExternalPartiesParties()
            } else {
                Error.onlySingleExternalPartyAllowed()
            }

            // Unlike the IllegalStateException cases above, this throws a SyntaxErrorException
            // that carries the party specifier's source span.
            throw SyntaxErrorException(error, AstBuilder.getSourceInfo(ctx.actionPartySpecifier()))
        }

        // The flag is stored only after the external-party check passes.
        decl.unanimous = isUnanimous
        // Missing parameters give an empty list.
        decl.parameters = ctx.actionParams().typedIdentifiers().optional(AstVisitorParseActionHeadClosure2(this))
    }

    /**
     * Replaces any states already on decl with the listed ones, in source order.
     */
    private fun parseActionStates(decl: ActionDecl, ctx: ActionStatesContext) {
        decl.states = ctx.stateIdentifier().map { visitStateIdentifier(it) }
    }

    /**
     * Each bound is optional on its own, and a missing start or end leaves that field null.
     */
    private fun parseTimeRestriction(decl: ActionDecl, ctx: TimeRestrictionContext) {
        decl.startTime = ctx.startTime?.let(::parseExpr)
        decl.endTime = ctx.endTime?.let(::parseExpr)
    }

    private fun parseActionReturns(decl: ActionDecl, ctx: ActionReturnsContext) {
        decl.returnType = ctx.typeExpr()?.let(::parseTypeExpr)
    }

    /**
     * The update statements become a fresh BlockExpr. Guards stay null when the body has no guards
     * section.
     */
    private fun parseActionBody(decl: ActionDecl, ctx: ActionBodyContext) {
        decl.updates = BlockExpr(ctx.updateStatement().map { visit(it) as Statement }.toMutableList())
        decl.guards = parseGuards(ctx.guards())
    }

    /**
     * Call order is head, time restriction, returns, states, body, then the otherwise transition,
     * and each step writes its own fields on the shared decl. Unlike the permission path, the time
     * restriction is passed on unguarded, so it is expected to be present.
     */
    private fun parseObligationDecl(ctx: ObligationDeclContext): ActionDecl {
        // Annotations are parsed before the head, and an absent annotation list gives an empty
        // list.
        val decl = ObligationDecl(null, ctx.annotation().optionalList(::parseAnnotations))
        parseActionHead(decl, ctx.actionHead())
        parseTimeRestriction(decl, ctx.timeRestriction())
        ctx.actionReturns()?.let { parseActionReturns(decl, it) }
        ctx.actionStates()?.let { parseActionStates(decl, it) }
        parseActionBody(decl, ctx.actionBody())
        // The obligation's punitive clause is always read as a become statement, which becomes the
        // otherwise transition.
        decl.otherwise = visitBecomeStmt(ctx.actionPunitive().becomeStmt())
        return decl
    }

    /**
     * Follows the same sequence as obligations, except that time restriction, returns and states
     * are each optional and there is no otherwise transition.
     */
    private fun parsePermissionDecl(ctx: PermissionDeclContext): ActionDecl {
        val decl = PermissionDecl(null, ctx.annotation().optionalList(::parseAnnotations))
        parseActionHead(decl, ctx.actionHead())
        ctx.timeRestriction()?.let { parseTimeRestriction(decl, it) }
        ctx.actionReturns()?.let { parseActionReturns(decl, it) }
        ctx.actionStates()?.let { parseActionStates(decl, it) }
        parseActionBody(decl, ctx.actionBody())
        return decl
    }

    /**
     * A permission is tried first, and the obligation path is taken only when no permission
     * context exists. The node gets the span of the whole action declaration.
     */
    internal fun parseAction(ctx: ActionDeclContext): ActionDecl = source(ctx) {
        ctx.permissionDecl()?.let {
            parsePermissionDecl(it)
        } ?: parseObligationDecl(ctx.obligationDecl())
    }

    // Expr

    override fun visitThisExpr(ctx: ThisExprContext): ThisExpr = source(ctx, AstVisitorVisitThisExprClosure)

    /**
     * The evaluated expression becomes the invocation target, and missing arguments give an empty
     * argument list.
     */
    override fun visitEvaluateExpr(ctx: EvaluateExprContext) = source(ctx) {
        val exprList = ctx.invokeExpr().exprList()?.let(::parseExprList) ?: emptyList()
        InvokeExpr(parseExpr(ctx.expr()), emptyList(), exprList)
    }

    /**
     * Unary operators are rewritten as a method call on the operand with no arguments. getValue
     * throws NoSuchElementException for a prefix token type not in the table, and the cast throws
     * if the entry is not overridable.
     */
    override fun visitUnaryOp(ctx: UnaryOpContext): InvokeExpr = source(ctx) {
        val opType = AstBuilder.unaryOperators.getValue(ctx.prefix.type) as OverridableOperator
        val lhs = MemberExpr(parseExpr(ctx.expr()), Identifier(opType.methodName, true, false, true))
        InvokeExpr(lhs, emptyList(), emptyList())
    }

    /**
     * Depends on the operator table entry for the token type. An overridable operator turns a op b
     * into a call of the operator's method on a with b as the only argument, while a builtin
     * operator keeps a BinOpExpr. The left operand is always parsed before the right.
     */
    override fun visitBinaryOp(ctx: BinaryOpContext): Expr = source(ctx) {
        when (val op = AstBuilder.binaryOperators.getValue(ctx.bop.type)) {
            is OverridableOperator -> {
                val lhs = MemberExpr(parseExpr(ctx.expr(0)), Identifier(op.methodName, true, false, true))
                InvokeExpr(lhs, emptyList(), listOf(parseExpr(ctx.expr(1))))
            }
            is BuiltinOperator -> {
                val left = parseExpr(ctx.expr(0))
                BinOpExpr(left, op, parseExpr(ctx.expr(1)))
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * The alternate branch is optional and stays null when there is no else part.
     */
    override fun visitIfExpr(ctx: IfExprContext): IfExpr = source(ctx) {
        val condition = parseExpr(ctx.condition)
        val consequent = parseExpr(ctx.consequent)
        val alternate = ctx.alternate?.let { parseExpr(it) }
        IfExpr(condition, consequent, alternate)
    }

    override fun visitVariableBinding(ctx: VariableBindingContext): VariableBinding = source(ctx) {
        val lhs = visitVariableIdentifier(ctx.variableIdentifier())
        val rhs = parseExpr(ctx.expr())
        VariableBinding(lhs, rhs)
    }

    override fun visitPropertyBinding(ctx: PropertyBindingContext): PropertyBinding = source(ctx) {
        // The receiver is a fresh ThisExpr built directly, so only the member identifier and the
        // binding receive source spans from this method.
        val lhs = MemberExpr(ThisExpr(), visitThisMemberIdentifier(ctx.thisMemberIdentifier()))
        val rhs = parseExpr(ctx.expr())
        PropertyBinding(lhs, rhs)
    }

    override fun visitFunctionDecl(ctx: FunctionDeclContext): FunctionDecl =
        source(ctx, AstVisitorVisitFunctionDeclClosure(this, ctx))

    override fun visitNotificationDecl(ctx: NotificationDeclContext): NotificationDecl =
        source(ctx, AstVisitorVisitNotificationDeclClosure(this, ctx))

    override fun visitFunction(ctx: FunctionContext): FunctionTypeExpr =
        source(ctx, AstVisitorVisitFunctionClosure(this, ctx))

    override fun visitSimpleType(ctx: SimpleTypeContext): SimpleTypeExpr =
        source(ctx, AstVisitorVisitSimpleTypeClosure(this, ctx))

    /**
     * Only simple and function types are handled here. The node returned by the inner visit is
     * stamped again with the same context, so its span does not change.
     */
    internal fun parseTypeExpr(ctx: TypeExprContext): TypeExpr = source(ctx) {
        when (ctx) {
            is SimpleTypeContext -> visitSimpleType(ctx)
            is FunctionContext -> visitFunction(ctx)
            else -> throw IllegalStateException("Illegal TypeExpr: ${ctx.javaClass.simpleName}") // should not happen
        }
    }

    /**
     * Combines a variable name and its type into one node with the span of the whole typed
     * identifier.
     */
    private fun parseTypedIdentifier(ctx: TypedIdentifierContext): TypedIdentifier = source(ctx) {
        TypedIdentifier(
            variableIdentifier = visitVariableIdentifier(ctx.variableIdentifier()),
            type = parseTypeExpr(ctx.typeExpr()),
        )
    }

    /**
     * Members are parsed in source order, and each one can add a warning for ignored annotations.
     */
    internal fun parseMemberTypedIdentifiers(ctx: MemberTypedIdentifiersContext): List<PropertyTypeDecl> {
        return ctx.memberTypedIdentifier().map(this::parseMemberTypedIdentifier)
    }

    internal fun parseAnnotations(ctx: AnnotationContext): AnnotationStmt =
        source(ctx, AstVisitorParseAnnotationsClosure(ctx))

    /**
     * Annotations are parsed only to detect them, and the parsed values are then dropped. One
     * warning points at the first annotation however many there are. A member counts as visible to
     * the party exactly when it has no visibility modifier.
     */
    private fun parseMemberTypedIdentifier(ctx: MemberTypedIdentifierContext): PropertyTypeDecl {
        val annotations = ctx.annotation().optionalList(AstVisitorParseMemberTypedIdentifierAnnotationsClosure(this))
        if (annotations.isNotEmpty()) {
            warnings.add(IgnoredWarningException("annotation on field", AstBuilder.getSourceInfo(ctx.annotation().first())))
        }

        return PropertyTypeDecl(
            visibleToParty = ctx.visibilityModifier() == null,
            typedIdentifier = parseTypedIdentifier(ctx.typedIdentifier()),
        )
    }

    /**
     * Parameters and struct members keep their declared order.
     */
    internal fun parseTypedIdentifiers(ctx: TypedIdentifiersContext): List<TypedIdentifier> {
        return ctx.typedIdentifier().map(this::parseTypedIdentifier)
    }

    // Utility

    // Creates the AST node and attaches the source info of the given parse tree context to it.
    internal fun <T : SourceNode> source(ctx: ParserRuleContext, createNode: () -> T): T {
        // The node is built first, so nested nodes made inside createNode get their own spans
        // before this one is stamped.
        val node = createNode()
        node.source = AstBuilder.getSourceInfo(ctx)
        return node
    }

    // Text of a literal token without its surrounding quotes

    private fun parseText(s: TerminalNode): String {
        // Applies unquote to the token text, which assumes the token is at least two characters
        // long.
        return s.text.unquote()
    }

    private fun String.unquote(): String {
        // For a text of length n this keeps indices 1 through n-2, e.g. a five-character token
        // yields three characters; a string shorter than two throws
        // StringIndexOutOfBoundsException.
        return substring(1, length - 1)
    }

    companion object {
        /**
         * A null receiver, or a null list returned by f, gives an empty list.
         */
        internal fun <T, R> T?.optional(f: T.() -> List<R>?): List<R> = this?.let(f).orEmpty()
        /**
         * Maps each element with f, and a null list gives an empty list.
         */
        internal fun <T, R> List<T>?.optionalList(f: T.() -> R): List<R> = this?.map(f).orEmpty()
    }
}
