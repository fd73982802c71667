/*
 * Converts an ANTLR parse tree of the language into AST nodes. Each visit or parse method reads
 * one NplParser context and builds the matching ASTNode. Almost every node is built through
 * source, which stamps it with the location of its context. Many methods hand the actual building
 * to closure objects that get this visitor, so they can call back in for child expressions, types
 * and identifiers. The entry point is parse, which requires a package statement and then collects
 * use statements and top-level statements in that order. Action declarations are instead filled in
 * step by step through a fixed sequence of helpers, and structural rule violations are raised as
 * exceptions carrying source info.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplLexer
import com.valrenia.npl.grammar.NplParser
import com.valrenia.npl.grammar.NplParserBaseVisitor
import com.valrenia.npl.lang.AstBuilder.getSourceInfo
import org.antlr.v4.runtime.ParserRuleContext
import org.antlr.v4.runtime.tree.TerminalNode
import org.apache.commons.text.StringEscapeUtils

/**
 * Extends the generated base visitor, so a generic visit(ctx) dispatches to the overrides below by
 * context type. An instance keeps its warnings list for as long as it lives, so every parse call
 * on the same instance sees warnings added earlier.
 */
public class AstVisitor : NplParserBaseVisitor<ASTNode>() {
    /**
     * Warning list shared by every method of this visitor; parse hands out a copy of it, not the
     * live list.
     */
    internal val warnings: MutableList<CompileWarningException> = mutableListOf()

    public companion object {
        /**
         * Returns the result of applying the function [f] to [x] if [x] is not null, otherwise returns an empty list.
         */
        internal fun <T, R> optional(
            x: T?,
            f: (T) -> List<R>?,
        ): List<R> {
            // Both a null input and a function result of null give an empty list, so callers never
            // have to handle null.
            return if (x != null) f(x) ?: listOf() else listOf()
        }

        /**
         * Returns the result of applying the function [f] to each item in [x] if [x] is not null, otherwise returns an empty list.
         */
        internal fun <T, R> optionalList(
            x: List<T>?,
            f: (T) -> R,
        ): List<R> {
            // Keeps the order of the input list; a null list and an empty list both give an empty
            // result.
            return x?.map { n -> f(n) } ?: listOf()
        }
    }

    /**
     * Builds the complete statement list for one file, with the package statement always at index
     * 0.
     */
    public fun parse(ctx: NplParser.RootContext): ParseSuccess {
        // A file without a package statement fails at once with a SyntaxErrorException located at
        // the root context, before any use statement or other statement is visited.
        val pkg =
            ctx.packageStmt()?.run {
                visitPackageStmt(this)
            } ?: throw SyntaxErrorException(
                Error.missingPackageStatement(),
                getSourceInfo(ctx),
            )

        // The result keeps source order within each group: the package first, then every use
        // statement, then every other statement. filterNotNull drops a group whose accessor
        // returned null, and flatten joins the rest. For example, one package, two uses and three
        // statements give a list of six.
        val statements =
            listOf(
                listOf(pkg),
                ctx.useStmt()?.map { visitUseStmt(it) },
                ctx.statement()?.map { parseStatement(it) },
            )
                .filterNotNull()
                .flatten()

        // toList takes a snapshot, so warnings recorded after this call do not change the
        // ParseSuccess already returned.
        return ParseSuccess(warnings.toList(), statements)
    }

    private fun parseStatement(ctx: NplParser.StatementContext): Statement {
        // The cast fails with a ClassCastException if the visitor returns a node that is not a
        // Statement for this context.
        return visit(ctx) as Statement
    }

    override fun visitTextLiteral(ctx: NplParser.TextLiteralContext): StringLiteralExpr =
        source(ctx) {
            // Unlike party literals, text literals have Java-style escapes resolved before their
            // surrounding quotes are removed.
            StringLiteralExpr(parseText(ctx.TEXT_LITERAL()))
        }

    override fun visitNumberLiteral(ctx: NplParser.NumberLiteralContext): NumberLiteralExpr =
        source(ctx, AstVisitorVisitNumberLiteralClosure(ctx))

    override fun visitBooleanLiteral(ctx: NplParser.BooleanLiteralContext): BooleanLiteralExpr =
        source(ctx, AstVisitorVisitBooleanLiteralClosure(ctx))

    override fun visitTimeLiteral(ctx: NplParser.TimeLiteralContext): TimeLiteralExpr =
        source(ctx, AstVisitorVisitTimeLiteralClosure(ctx))

    override fun visitParty(ctx: NplParser.PartyContext): Expr =
        source(ctx, AstVisitorVisitPartyClosure(ctx, this))

    private fun parseNamedParty(ctx: NplParser.NamedPartyContext): Pair<String, Expr> {
        // The key is the raw text of the field identifier. The value is a plain Identifier when an
        // identifier is given, and otherwise a parsed party literal.
        return ctx.fieldIdentifier().text to (
            ctx.IDENTIFIER()?.let { Identifier(it.text) }
                ?: visitPartyLiteral(ctx.partyLiteral())
        )
    }

    override fun visitPartyLiteral(ctx: NplParser.PartyLiteralContext): PartyLiteralExpr =
        source(ctx) {
            // Only the first and last characters are stripped; no escapes are resolved in party
            // literals.
            PartyLiteralExpr(unquote(ctx.PARTY_LITERAL().text))
        }

    override fun visitLambdaLiteral(ctx: NplParser.LambdaLiteralContext): LambdaExpr =
        source(ctx, AstVisitorVisitLambdaLiteralClosure(ctx, this))

    internal fun parseExpr(ctx: NplParser.ExprContext): Expr {
        return visit(ctx) as Expr
    }

    internal fun parseExprList(exprs: NplParser.ExprListContext): List<Expr> =
        exprs.expr().map { expr -> parseExpr(expr) }

    private fun parseNamedExpr(ctx: NplParser.NamedExprContext): Pair<String, Expr> {
        // The key is the field identifier's raw text, not a visited Identifier node, so no source
        // location is attached to the name.
        return ctx.fieldIdentifier().text to visit(ctx) as Expr
    }

    internal fun parseNamedOrUnnamedExprList(
        ctx: NplParser.NamedOrUnnamedExprListContext,
    ): List<Pair<String?, Expr>> =
        ctx.children.mapNotNull {
            when (it) {
                is NplParser.NamedExprContext -> {
                    parseNamedExpr(it)
                }

                is NplParser.ExprContext -> {
                    Pair(null, parseExpr(it))
                }

                else -> {
                    null
                }
            }
        }

    internal fun parseNamedOrUnnamedPartyList(
        ctx: NplParser.NamedOrUnnamedPartyListContext,
    ): List<Pair<String?, Expr>> =
        ctx.children.mapNotNull {
            when (it) {
                is NplParser.NamedPartyContext -> {
                    parseNamedParty(it)
                }

                is NplParser.PartyContext -> {
                    Pair(null, visitParty(it))
                }

                else -> {
                    null
                }
            }
        }

    override fun visitTailExpr(tailExprContext: NplParser.TailExprContext): Expr =
        source(tailExprContext) {
            val term = parseExpr(tailExprContext.expr())
            val tail =
                tailExprContext.primaryTail()
                    ?: throw SyntaxErrorException(
                        Error.missingPrimaryTailExpr(),
                        getSourceInfo(tailExprContext),
                    )
            // The tail alternatives are tried in a fixed order: with, then select, then member.
            // The member case is reached only when the first two are absent, and check throws
            // IllegalStateException if it is absent too.
            when {
                tail.withExpr() != null ->
                    source(tail.withExpr(), AstVisitorVisitTailExprFoldWithExprClosure1x1(tail.withExpr(), term, this))
                tail.selectExpr() != null ->
                    source(tail.selectExpr(), AstVisitorVisitTailExprFoldSelectExprClosure1x1(this, tail.selectExpr(), term))
                else -> {
                    check(tail.memberExpr() != null) { "" }
                    source(tail.memberExpr(), AstVisitorVisitTailExprFoldMemberExprClosure1x1(this, tail.memberExpr(), term))
                }
            }
        }

    override fun visitCallExpr(ctx: NplParser.CallExprContext): InvokeExpr =
        source(ctx, AstVisitorVisitCallExprClosure(ctx, this))

    override fun visitParenExpr(ctx: NplParser.ParenExprContext): Expr =
        source(ctx) {
            parseExpr(ctx.expr())
        }

    override fun visitIdentifier(ctx: NplParser.IdentifierContext): Identifier =
        source(ctx, AstVisitorVisitIdentifierClosure(ctx))

    override fun visitQualifiedIdentifier(ctx: NplParser.QualifiedIdentifierContext): Identifier =
        source(ctx, AstVisitorVisitQualifiedIdentifierClosure(ctx))

    override fun visitFunctionIdentifier(ctx: NplParser.FunctionIdentifierContext): Identifier =
        source(ctx, AstVisitorVisitFunctionIdentifierClosure(ctx))

    override fun visitNotificationIdentifier(ctx: NplParser.NotificationIdentifierContext): Identifier =
        source(ctx, AstVisitorVisitNotificationIdentifierClosure(ctx))

    override fun visitResumeIdentifier(ctx: NplParser.ResumeIdentifierContext): Identifier =
        source(ctx, AstVisitorVisitResumeIdentifierClosure(ctx))

    override fun visitTypeIdentifier(ctx: NplParser.TypeIdentifierContext): Identifier =
        source(ctx, AstVisitorVisitTypeIdentifierClosure(ctx))

    override fun visitSymbolIdentifier(ctx: NplParser.SymbolIdentifierContext): Identifier =
        source(ctx, AstVisitorVisitSymbolIdentifierClosure(ctx))

    override fun visitProtocolIdentifier(ctx: NplParser.ProtocolIdentifierContext): Identifier =
        source(ctx, AstVisitorVisitProtocolIdentifierClosure(ctx))

    override fun visitStateIdentifier(ctx: NplParser.StateIdentifierContext): Identifier =
        source(ctx, AstVisitorVisitStateIdentifierClosure(ctx))

    override fun visitActionIdentifier(ctx: NplParser.ActionIdentifierContext): Identifier =
        source(ctx, AstVisitorVisitActionIdentifierClosure(ctx))

    override fun visitStructIdentifier(ctx: NplParser.StructIdentifierContext): Identifier =
        source(ctx, AstVisitorVisitStructIdentifierClosure(ctx))

    override fun visitFieldIdentifier(ctx: NplParser.FieldIdentifierContext): Identifier =
        source(ctx, AstVisitorVisitFieldIdentifierClosure(ctx))

    override fun visitStructCopyFieldIdentifier(ctx: NplParser.StructCopyFieldIdentifierContext): Identifier =
        source(ctx, AstVisitorVisitStructCopyFieldIdentifierClosure(ctx))

    override fun visitThisMemberIdentifier(ctx: NplParser.ThisMemberIdentifierContext): Identifier =
        source(ctx, AstVisitorVisitThisMemberIdentifierClosure(ctx))

    override fun visitVariableIdentifier(ctx: NplParser.VariableIdentifierContext): Identifier =
        source(ctx, AstVisitorVisitVariableIdentifierClosure(ctx))

    override fun visitUnionIdentifier(ctx: NplParser.UnionIdentifierContext): Identifier =
        source(ctx, AstVisitorVisitUnionIdentifierClosure(ctx))

    override fun visitNplIdentifier(ctx: NplParser.NplIdentifierContext): Identifier =
        source(ctx, AstVisitorVisitNplIdentifierClosure(ctx))

    override fun visitEnumIdentifier(ctx: NplParser.EnumIdentifierContext): Identifier =
        source(ctx, AstVisitorVisitEnumIdentifierClosure(ctx))

    override fun visitEnumVariantIdentifier(ctx: NplParser.EnumVariantIdentifierContext): Identifier =
        source(ctx, AstVisitorVisitEnumVariantIdentifierClosure(ctx))

    override fun visitForStmtElemIdentifier(ctx: NplParser.ForStmtElemIdentifierContext): Identifier =
        source(ctx, AstVisitorVisitForStmtElemIdentifierClosure(ctx))

    override fun visitCreateExpr(ctx: NplParser.CreateExprContext): CreateExpr =
        source(ctx) {
            // A party passed under this name is treated as the observers entry, not as a real
            // party.
            val observersMemberName = "observers"
            val protocol = visitProtocolIdentifier(ctx.protocolIdentifier())
            val namedOrUnnamedPartyList = ctx.namedOrUnnamedPartyList()?.let { parseNamedOrUnnamedPartyList(it) }
            val parties = namedOrUnnamedPartyList ?: emptyList()
            // An explicit observers clause is read from inside the party list context, not from
            // the create expression directly.
            val observersList = ctx.namedOrUnnamedPartyList()?.observers()?.let { parseObservers(it) }
            val observers = observersList ?: emptyList()
            val arguments = ctx.namedOrUnnamedExprList()?.let { parseNamedOrUnnamedExprList(it) } ?: emptyList()
            // Any party named observers is always removed from the party list, whether or not an
            // explicit observers clause exists.
            val finalParties =
                parties.filterNot {
                    it.first == observersMemberName
                }
            // An explicit observers clause wins. Only when it is absent does a party named
            // observers become the single observer entry, keyed by a fresh Identifier. For
            // example, the parties alice, observers = x give parties [alice] and observers
            // [(observers, x)]. If an observers clause is also present, the named party x is
            // dropped entirely.
            val finalObservers =
                if (observers.isEmpty()) {
                    parties.firstOrNull { it.first == observersMemberName }?.let {
                        listOf(
                            Pair(Identifier(observersMemberName), it.second),
                        )
                    } ?: emptyList()
                } else {
                    observers
                }
            CreateExpr(protocol, finalParties, finalObservers, arguments)
        }

    internal fun parseObservers(ctx: NplParser.ObserversContext): List<Pair<Identifier, Expr>> {
        // Always yields exactly one pair, made from the clause's argument name and its expression.
        return listOf(
            visitArgumentNameIdentifier(ctx.argumentNameIdentifier()) to parseExpr(ctx.expr()),
        )
    }

    override fun visitArgumentNameIdentifier(ctx: NplParser.ArgumentNameIdentifierContext): Identifier =
        source(ctx, AstVisitorVisitArgumentNameIdentifierClosure(ctx))

    override fun visitNotifyStmt(ctx: NplParser.NotifyStmtContext): NotifyStmt =
        source(ctx, AstVisitorVisitNotifyStmtClosure(ctx, this))

    override fun visitExprStmt(ctx: NplParser.ExprStmtContext): ExprStmt =
        source(ctx, AstVisitorVisitExprStmtClosure(ctx, this))

    override fun visitTopExprStmt(ctx: NplParser.TopExprStmtContext): ExprStmt =
        source(ctx) {
            ExprStmt(parseExpr(ctx.expr()))
        }

    private fun parseQualifiedName(ctx: NplParser.QualifiedNameContext): List<Identifier> =
        ctx.qualifiedIdentifier().map { visitQualifiedIdentifier(it) }

    override fun visitPackageStmt(ctx: NplParser.PackageStmtContext): PackageStmt =
        source(ctx) {
            PackageStmt(parseQualifiedName(ctx.qualifiedName()))
        }

    override fun visitUseStmt(ctx: NplParser.UseStmtContext): UseStmt =
        source(ctx) {
            UseStmt(parseQualifiedName(ctx.qualifiedName()))
        }

    override fun visitVariableDecl(ctx: NplParser.VariableDeclContext): VariableDecl =
        source(ctx, AstVisitorVisitVariableDeclClosure(ctx, this))

    override fun visitMemberDecl(ctx: NplParser.MemberDeclContext): PropertyDecl =
        source(ctx, AstVisitorVisitMemberDeclClosure(ctx, this))

    override fun visitConstDecl(ctx: NplParser.ConstDeclContext): ConstDecl =
        source(ctx) {
            // The left side may omit its type, in which case it carries an AutoTypeExpr. Only its
            // identifier and type are passed on to the TypedIdentifier built below.
            val lhs = parseOptionallyTypedIdentifier(ctx.optionallyTypedIdentifier())
            // Dispatches through the generic visit because a constant literal can be any of
            // several literal kinds.
            val rhs = visit(ctx.constantLiteral()) as Expr
            ConstDecl(
                TypedIdentifier(lhs.identifier, lhs.typeExpr),
                rhs,
            )
        }

    override fun visitStructDecl(ctx: NplParser.StructDeclContext): StructDecl =
        source(ctx) {
            // Members, template parameters and annotations become empty lists when absent. doc is
            // the doc comment token's text as lexed, or null when there is no doc comment.
            StructDecl(
                visitStructIdentifier(ctx.structIdentifier()),
                members =
                    optionalList(
                        ctx.typedIdentifiers()?.typedIdentifier(),
                        AstVisitorVisitStructDeclMembersClosure1x1(this),
                    ),
                templateParameters =
                    optionalList(
                        ctx.templateParameters()?.typeIdentifier(),
                        AstVisitorVisitStructDeclTemplateParamsClosure1x1(this),
                    ),
                doc = ctx.docComment()?.DOC_COMMENT()?.text,
                annotations =
                    optionalList(
                        ctx.annotation(),
                        AstVisitorVisitStructDeclClosure1x1(this),
                    ),
            )
        }

    override fun visitUnionDecl(ctx: NplParser.UnionDeclContext): UnionDecl =
        source(ctx) {
            val ident = visitUnionIdentifier(ctx.unionIdentifier())
            // The member types of the union are kept in declaration order. The type list context
            // is required here, unlike the optional template parameters.
            val types = ctx.typeExprList().typeExpr().map { parseTypeExpr(it) }
            UnionDecl(
                ident,
                templateParameters =
                    optionalList(
                        ctx.templateParameters()?.typeIdentifier(),
                        AstVisitorVisitUnionDeclTemplateParamsClosure1x1(this),
                    ),
                types,
                annotations = optionalList(ctx.annotation(), AstVisitorVisitUnionDeclClosure1x1(this)),
            )
        }

    override fun visitNplIdentifierDecl(ctx: NplParser.NplIdentifierDeclContext): IdentifierDecl =
        source(ctx) {
            val identifier = visitNplIdentifier(ctx.nplIdentifier())
            IdentifierDecl(
                identifier,
                annotations = optionalList(ctx.annotation(), AstVisitorVisitNplIdentifierDeclClosure1x1(this)),
            )
        }

    override fun visitEnumDecl(ctx: NplParser.EnumDeclContext): EnumDecl =
        source(ctx) {
            val identifier = visitEnumIdentifier(ctx.enumIdentifier())
            // Variants keep their declared order, each as a separately located Identifier.
            val variants = ctx.enumVariantIdentifiers().enumVariantIdentifier().map { visitEnumVariantIdentifier(it) }
            val annotations = optionalList(ctx.annotation(), AstVisitorVisitEnumDeclClosure1x1(this))
            EnumDecl(
                identifier,
                variants,
                annotations,
            )
        }

    override fun visitMatchExpr(ctx: NplParser.MatchExprContext): MatchExpr =
        source(ctx) {
            // Match cases are kept in source order.
            MatchExpr(
                parseExpr(ctx.expr()),
                ctx.matchCase().map { visitMatchCase(it) },
            )
        }

    override fun visitMatchCase(ctx: NplParser.MatchCaseContext): MatchBranch =
        source(ctx, AstVisitorVisitMatchCaseClosure(ctx, this))

    override fun visitMatchCaseExpression(ctx: NplParser.MatchCaseExpressionContext): Expr =
        source(ctx, AstVisitorVisitMatchCaseExpressionClosure(ctx, this))

    override fun visitIsExpr(ctx: NplParser.IsExprContext): IsExpr =
        source(ctx) {
            // Only the type is stored; the value being tested comes from the surrounding match
            // expression.
            IsExpr(
                parseTypeExpr(ctx.typeExpr()),
            )
        }

    override fun visitBlock(ctx: NplParser.BlockContext): BlockExpr =
        source(ctx, AstVisitorVisitBlockClosure(ctx, this))

    override fun visitReturnStmt(ctx: NplParser.ReturnStmtContext): com.valrenia.npl.lang.ReturnStmt =
        source(ctx, AstVisitorVisitReturnStmtClosure(ctx, this))

    override fun visitProtocolDecl(ctx: NplParser.ProtocolDeclContext): com.valrenia.npl.lang.ProtocolDecl =
        source(ctx, AstVisitorVisitProtocolDeclClosure(this, ctx))

    internal fun parseRequirementStmt(requireCtx: NplParser.RequireStmtContext): RequireStmt =
        source(requireCtx, AstVisitorParseRequirementStmtClosure(requireCtx, this))

    override fun visitSymbolDecl(ctx: NplParser.SymbolDeclContext): SymbolDecl =
        source(ctx) {
            SymbolDecl(
                visitSymbolIdentifier(ctx.symbolIdentifier()),
                annotations = optionalList(ctx.annotation(), AstVisitorVisitSymbolDeclClosure1x1(this)),
            )
        }

    override fun visitBecomeStmt(ctx: NplParser.BecomeStmtContext): BecomeStmt =
        source(ctx) {
            // A become statement records only the target state's identifier.
            BecomeStmt(visitStateIdentifier(ctx.stateIdentifier()))
        }

    internal fun parseStateDecl(ctx: NplParser.StateDeclContext): StateDecl =
        source(ctx, AstVisitorParseStateDeclClosure(ctx, this))

    /**
     * Fills identifier, parties, unanimity and parameters on an existing declaration instead of
     * returning a node. Both the obligation and permission builders call it first, before any
     * other helper.
     */
    private fun parseActionHead(
        decl: ActionDecl,
        ctx: NplParser.ActionHeadContext,
    ) {
        val identifier = visitActionIdentifier(ctx.actionIdentifier())
        val parties = optionalList(ctx.actionPartySpecifier().party(), AstVisitorParseActionHeadPartiesClosure(this))
        decl.identifier = identifier
        decl.parties = parties
        // The token type of the party separator decides whether the action is unanimous
        val unanimous =
            when (val type = ctx.actionPartySpecifier().sep?.type) {
                // Only two separator token types are accepted here: PIPE makes the action
                // non-unanimous and AMP makes it unanimous. Any other token type fails with an
                // error instead of silently picking a mode.
                NplLexer.PIPE -> false
                NplLexer.AMP -> true
                // With no separator, more than one party raises an error, and zero or one party
                // counts as unanimous. For example, a single party p gives true, while two parties
                // with no separator token fail.
                null ->
                    when {
                        parties.size > 1 -> error("Unknown type")
                        else -> true
                    }

                else -> error("Unknown type '$type'")
            }

        // A non-unanimous action may not include an external party. The error raised depends on
        // whether listed parties are also present. For example, an external party with a listed
        // party separated by the pipe gives the mixing error, and external parties alone give the
        // single-external-party error.
        if (!unanimous && parties.any { it is ExternalParty }) {
            val hasLabelled = parties.any { it is ListedParty }
            val error =
                if (hasLabelled) {
                    Error.mixingExternalPartiesParties()
                } else {
                    Error.onlySingleExternalPartyAllowed()
                }
            throw SyntaxErrorException(
                error,
                getSourceInfo(ctx.actionPartySpecifier()),
            )
        }
        decl.isUnanimous = unanimous
        // Parameters become an empty list when the parameter list has no typed identifiers.
        decl.parameters = optional(ctx.actionParams().typedIdentifiers(), AstVisitorParseActionHeadClosure2(this))
    }

    private fun parseActionStates(
        decl: ActionDecl,
        ctx: NplParser.ActionStatesContext,
    ) {
        // Replaces any earlier states with the identifiers listed in this clause, in order.
        decl.states = ctx.stateIdentifier().map { visitStateIdentifier(it) }
    }

    private fun parseTimeIntervalRestriction(
        decl: ActionDecl,
        ctx: NplParser.TimeIntervalRestrictionContext,
    ) {
        // An interval may give either bound or both; a bound that is not given is set to null.
        decl.startTime = ctx.startTime?.let { parseExpr(it) }
        decl.endTime = ctx.endTime?.let { parseExpr(it) }
    }

    private fun parseTimeBeforeRestriction(
        decl: ActionDecl,
        ctx: NplParser.TimeBeforeRestrictionContext,
    ) {
        // Clears startTime explicitly, so only the upper bound remains.
        decl.startTime = null
        decl.endTime = ctx.endTime?.let { parseExpr(it) }
    }

    private fun parseTimeAfterRestriction(
        decl: ActionDecl,
        ctx: NplParser.TimeAfterRestrictionContext,
    ) {
        // Clears endTime explicitly, so only the lower bound remains.
        decl.startTime = ctx.startTime?.let { parseExpr(it) }
        decl.endTime = null
    }

    private fun parseTimeRestriction(
        decl: ActionDecl,
        ctx: NplParser.TimeRestrictionContext,
    ) {
        // All three variants are checked in turn. If more than one were present, each later call
        // would overwrite the bounds written by the earlier one.
        ctx.timeIntervalRestriction()?.let { parseTimeIntervalRestriction(decl, it) }
        ctx.timeBeforeRestriction()?.let { parseTimeBeforeRestriction(decl, it) }
        ctx.timeAfterRestriction()?.let { parseTimeAfterRestriction(decl, it) }
    }

    private fun parseActionReturns(
        decl: ActionDecl,
        ctx: NplParser.ActionReturnsContext,
    ) {
        // returnType stays null when the returns clause has no type expression.
        decl.returnType = ctx.typeExpr()?.let { parseTypeExpr(it) }
    }

    private fun parseActionBody(
        decl: ActionDecl,
        ctx: NplParser.ActionBodyContext,
    ) {
        // All update statements are wrapped in a new block, built through the generic visit and
        // cast to Statement.
        decl.updates = BlockExpr(ctx.updateStatement().map { visit(it) as Statement }.toMutableList())

        // The requirements are kept apart from the block and must come before the other body statements
        val requirements = decl.updates?.let { findRequireStatements(it) } ?: listOf()
        // The cast holds because updates was assigned a BlockExpr on the line above.
        checkRequirements(
            ctx,
            (decl.updates as BlockExpr).updates,
            requirements,
        )
        decl.requirements = requirements
    }

    private fun checkRequirements(
        ctx: ParserRuleContext,
        bodyStatements: List<Statement>,
        requirements: List<RequireStmt>,
    ) {
        // Counts only the leading require statements at the top level of the body, while the
        // requirements list also holds nested ones found recursively. For example, [require a,
        // require b, x] passes with two requirements. [x, require a] fails with zero leading
        // against one found, and a require nested inside an if fails with one leading against two
        // found.
        val validRequirementsInsideBody = bodyStatements.takeWhile { it is RequireStmt }
        if (requirements.size != validRequirementsInsideBody.size) {
            throw SyntaxErrorException(
                Error.disallowedOutOfOrderRequirements(),
                getSourceInfo(ctx),
            )
        }
    }

    override fun visitRequireStmt(ctx: NplParser.RequireStmtContext): RequireStmt {
        // Delegating means the generic visit and direct calls build the same node, with the same
        // source handling.
        return parseRequirementStmt(ctx)
    }

    internal fun parseObligationDecl(ctx: NplParser.ObligationDeclContext): ActionDecl {
        val decl =
            ObligationDecl(
                annotations = optionalList(ctx.annotation(), AstVisitorParseObligationDeclDeclClosure(this)),
            )

        parseActionHead(decl, ctx.actionHead())
        // Obligations always take a before restriction, so startTime is always null for them.
        parseTimeBeforeRestriction(decl, ctx.timeBeforeRestriction())
        ctx.actionReturns()?.let { parseActionReturns(decl, it) }
        ctx.actionStates()?.let { parseActionStates(decl, it) }
        parseActionBody(decl, ctx.actionBody())
        // The punitive clause's become statement is stored as the state to enter when the
        // obligation is not met.
        decl.otherwise = visitBecomeStmt(ctx.actionPunitive().becomeStmt())
        return decl
    }

    internal fun parsePermissionDecl(ctx: NplParser.PermissionDeclContext): ActionDecl {
        val decl =
            PermissionDecl(
                annotations = optionalList(ctx.annotation(), AstVisitorParsePermissionDeclDeclClosure(this)),
            )
        parseActionHead(decl, ctx.actionHead())
        ctx.timeRestriction()?.let { parseTimeRestriction(decl, it) }
        ctx.actionReturns()?.let { parseActionReturns(decl, it) }
        ctx.actionStates()?.let { parseActionStates(decl, it) }
        parseActionBody(decl, ctx.actionBody())
        return decl
    }

    internal fun parseAction(ctx: NplParser.ActionDeclContext): ActionDecl =
        source(ctx, AstVisitorParseActionClosure(ctx, this))

    override fun visitThisExpr(ctx: NplParser.ThisExprContext): ThisExpr =
        source(ctx, AstVisitorVisitThisExprClosure)

    override fun visitEvaluateExpr(ctx: NplParser.EvaluateExprContext): InvokeExpr =
        source(ctx, AstVisitorVisitEvaluateExprClosure(ctx, this))

    override fun visitUnaryOp(ctx: NplParser.UnaryOpContext): InvokeExpr =
        source(ctx, AstVisitorVisitUnaryOpClosure(ctx, this))

    override fun visitBinaryOp(ctx: NplParser.BinaryOpContext): Expr =
        source(ctx, AstVisitorVisitBinaryOpClosure(ctx, this))

    override fun visitForStmt(ctx: NplParser.ForStmtContext): com.valrenia.npl.lang.ForStmt =
        source(ctx) {
            // The loop variable and its iterable come from the element declaration, and the body
            // is always a block.
            ForStmt(
                bind =
                    ForStmtElementDecl(
                        visitForStmtElemIdentifier(ctx.forStmtElemDecl().forStmtElemIdentifier()),
                        parseExpr(ctx.forStmtElemDecl().forIterable),
                    ),
                body = visitBlock(ctx.forBody),
            )
        }

    override fun visitIfExpr(ctx: NplParser.IfExprContext): IfExpr =
        source(ctx) {
            // The alternate is null when there is no else branch.
            IfExpr(
                parseExpr(ctx.condition),
                parseExpr(ctx.consequent),
                ctx.alternate?.let { parseExpr(it) },
            )
        }

    override fun visitVariableBinding(ctx: NplParser.VariableBindingContext): VariableBinding =
        source(ctx) {
            val lhs = visitVariableIdentifier(ctx.variableIdentifier())
            val rhs = parseExpr(ctx.expr())
            VariableBinding(lhs, rhs)
        }

    override fun visitPropertyBinding(ctx: NplParser.PropertyBindingContext): PropertyBinding =
        source(ctx) {
            // The left side is built as a member access on this. The ThisExpr and MemberExpr are
            // created directly, not through source, so this code assigns them no location; only
            // the resulting PropertyBinding gets one.
            val lhs =
                MemberExpr(
                    ThisExpr(),
                    visitThisMemberIdentifier(ctx.thisMemberIdentifier()),
                )
            val rhs = parseExpr(ctx.expr())
            PropertyBinding(lhs, rhs)
        }

    override fun visitMemberBinding(ctx: NplParser.MemberBindingContext): ASTNode {
        // A member binding always fails with an error naming the variable; no node is ever
        // returned.
        val identifier = visitVariableIdentifier(ctx.variableIdentifier())
        throw IllegalMemberAssignmentErrorException(
            identifier.name,
            getSourceInfo(ctx),
        )
    }

    internal fun findRequireStatements(node: ASTNode): List<RequireStmt> {
        // Collects in pre-order: the node itself first, then the results of each child, in child
        // order. For example, a block holding require a and an if containing require b yields [a,
        // b].
        val itself =
            when (node) {
                is RequireStmt -> {
                    listOf(node)
                }

                else -> {
                    emptyList()
                }
            }
        return itself + node.children().flatMap { child -> findRequireStatements(child) }
    }

    override fun visitFunctionDecl(ctx: NplParser.FunctionDeclContext): FunctionDecl =
        source(ctx) {
            val bind = visitFunctionIdentifier(ctx.functionIdentifier())
            // A receiver gets a placeholder identifier, reuses the type expression's location, and
            // marks the function identifier as using receiver syntax.
            var receiver: TypedIdentifier? = null
            ctx.receiverTypeExpr?.let { receiverExpr ->
                val typeExpr = parseTypeExpr(receiverExpr)
                receiver =
                    TypedIdentifier(Identifier("__unused"), typeExpr, emptyList()).apply { source = typeExpr.source }
                bind.isReceiverSyntax = true
            }
            val templateParams =
                optionalList(
                    ctx.templateParameters()?.typeIdentifier(),
                    AstVisitorVisitFunctionDeclTemplateParamsClosure1x1(this),
                )
            val parameters =
                optional(ctx.paramList().typedIdentifiers(), AstVisitorVisitFunctionDeclParametersClosure1x1(this))
            val body = ctx.expr()?.let { ctxExpr -> parseExpr(ctxExpr) }
            // Requirements are searched across the whole body, but leading ones are counted only
            // when the body is a block. A non-block body that contains any require therefore fails
            // the order check. A missing body yields no requirements and passes.
            val requirements = body?.let { findRequireStatements(it) } ?: emptyList()
            val updates = (body as? BlockExpr)?.updates ?: emptyList()
            checkRequirements(ctx, updates, requirements)
            val returns = ctx.returnTypeExpr?.let { parseTypeExpr(it) }
            val isNative = ctx.NATIVE() != null
            // The function is varargs exactly when its last parameter is; a function with no
            // parameters is not.
            val isVarargs = parameters.lastOrNull()?.hasVararg ?: false
            FunctionDecl(
                bind,
                receiver,
                parameters = parameters,
                body = body,
                returns,
                requirements,
                annotations = optionalList(ctx.annotation(), AstVisitorVisitFunctionDeclClosure1x1(this)),
                templateParams,
                isNative = isNative,
                isVararg = isVarargs,
                ctx.docComment()?.DOC_COMMENT()?.text,
            )
        }

    override fun visitNotificationDecl(ctx: NplParser.NotificationDeclContext): NotificationDecl =
        source(ctx) {
            NotificationDecl(
                visitNotificationIdentifier(ctx.notificationIdentifier()),
                args =
                    optional(
                        ctx.paramList().typedIdentifiers(),
                        AstVisitorVisitNotificationDeclParametersClosure1x1(this),
                    ),
                parseTypeExpr(ctx.typeExpr()),
                annotations = optionalList(ctx.annotation(), AstVisitorVisitNotificationDeclClosure1x1(this)),
            )
        }

    override fun visitFunctionTypeExpr(ctx: NplParser.FunctionTypeExprContext): com.valrenia.npl.lang.FunctionTypeExpr =
        source(ctx, AstVisitorVisitFunctionTypeExprClosure(ctx, this))

    override fun visitDerivedTypeExpr(ctx: NplParser.DerivedTypeExprContext): com.valrenia.npl.lang.DerivedTypeExpr =
        source(ctx) {
            val outerIdentifier = visitTypeIdentifier(ctx.outer)
            val innerIdentifier = visitTypeIdentifier(ctx.inner)
            DerivedTypeExpr(
                outerIdentifier,
                innerIdentifier,
            )
        }

    override fun visitSimpleTypeExpr(ctx: NplParser.SimpleTypeExprContext): SimpleTypeExpr =
        source(ctx) {
            val identifier = visitTypeIdentifier(ctx.typeIdentifier())
            // With no type parameters, typeParameters is null, and optionalList turns that into an
            // empty argument list.
            val typeParameters = ctx.typeParameters()?.typeExprList()?.typeExpr()
            val typeArguments = optionalList(typeParameters, AstVisitorVisitSimpleTypeExprTypeExprsClosure1x1(this))

            SimpleTypeExpr(
                identifier,
                typeArguments,
            )
        }

    internal fun parseTypeExpr(ctx: NplParser.TypeExprContext): TypeExpr =
        source(ctx, AstVisitorParseTypeExprClosure(ctx, this))

    internal fun parseTypedIdentifier(ctx: NplParser.TypedIdentifierContext): TypedIdentifier =
        source(ctx) {
            TypedIdentifier(
                visitVariableIdentifier(ctx.variableIdentifier()),
                parseTypeExpr(ctx.typeExpr()),
                optionalList(ctx.qualifier(), AstVisitorParseTypedIdentifierModifiersClosure1x1(this)),
            )
        }

    internal fun parseOptionallyTypedIdentifier(ctx: NplParser.OptionallyTypedIdentifierContext): TypedIdentifier =
        source(ctx) {
            TypedIdentifier(
                visitVariableIdentifier(ctx.variableIdentifier()),
                ctx.typeExpr()?.let { parseTypeExpr(it) } ?: AutoTypeExpr(),
                optionalList(ctx.qualifier(), AstVisitorParseOptionallyTypedIdentifierModifiersClosure1x1(this)),
            )
        }

    internal fun parseMemberTypedIdentifiers(ctx: NplParser.MemberTypedIdentifiersContext): List<ConstructorParameterDecl> =
        ctx.memberTypedIdentifier().map { parseMemberTypedIdentifier(it) }

    internal fun parseAnnotations(ctx: NplParser.AnnotationContext): AnnotationStmt =
        source(ctx, AstVisitorParseAnnotationsClosure(ctx, this))

    internal fun parseQualifier(ctx: NplParser.QualifierContext): Qualifier =
        source(ctx, AstVisitorParseQualifierClosure(ctx))

    internal fun parseMemberOptionallyTypedIdentifier(
        ctx: NplParser.MemberOptionallyTypedIdentifierContext,
    ): ConstructorParameterDecl = ConstructorParameterDecl(parseOptionallyTypedIdentifier(ctx.optionallyTypedIdentifier()))

    internal fun parseMemberTypedIdentifier(ctx: NplParser.MemberTypedIdentifierContext): ConstructorParameterDecl =
        ConstructorParameterDecl(parseTypedIdentifier(ctx.typedIdentifier()))

    internal fun parseTypedIdentifiers(ctx: NplParser.TypedIdentifiersContext): List<TypedIdentifier> =
        ctx.typedIdentifier().map { parseTypedIdentifier(it) }

    /**
     * Builds the node first and then sets its source. A location set while the node was being
     * built is therefore replaced by this context's location, and in nested calls the outermost
     * call wins.
     */
    internal fun <T : SourceNode> source(
        ctx: ParserRuleContext,
        createNode: () -> T,
    ): T {
        val node = createNode()
        node.source = getSourceInfo(ctx)
        return node
    }

    /**
     * Removes the first and last character. For example, the five-character text "abc" in quotes
     * gives abc; input shorter than two characters makes substring throw.
     */
    private fun unquote(s: String) = s.substring(1, s.length - 1)

    internal fun parseText(s: TerminalNode): String {
        // Escapes are resolved on the whole token, quotes included, and the quotes are stripped
        // afterwards. For example, a token holding a backslash-n between a and b becomes a, a
        // newline and b.
        return unquote(StringEscapeUtils.unescapeJava(s.text))
    }
}
