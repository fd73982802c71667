/*
 * Builds a ProtocolDecl from a protocol declaration context, handing each sub-list to a
 * visitor-backed closure. Before the body members are visited, it rejects more than one init
 * block, any party named observers or an observers clause, and any require statement found among
 * the init block's updates, each as an exception carrying source info. Protocol-level requirements
 * come only from require statements outside init.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser

internal class AstVisitorVisitProtocolDeclClosure(
    private val visitor: AstVisitor,
    private val ctx: NplParser.ProtocolDeclContext,
) : Function0<ProtocolDecl> {
    override fun invoke(): ProtocolDecl {
        val id = visitor.visitProtocolIdentifier(ctx.protocolIdentifier())

        val parties = AstVisitor.optionalList(ctx.partyList().party(), AstVisitorVisitProtocolDeclPartiesClosure1x1(visitor))
        val parameters = AstVisitor.optional(ctx.memberTypedIdentifiers(), AstVisitorVisitProtocolDeclParametersClosure1x1(visitor))
        // For example, two initDecl entries throw a SyntaxErrorException whose message ends "found
        // 2"; none leaves init null.
        val init = when (ctx.initDecl().size) {
            0 -> null
            1 -> visitor.visitBlock(ctx.initDecl().single().block())
            else ->
                throw SyntaxErrorException(
                    "At most 1 init block allowed, found " +
                        ctx.initDecl().size,
                    AstBuilder.getSourceInfo(ctx),
                )
        }

        if (parties.any { it.name == "observers" } || ctx.partyList().observers() != null) {
            throw UnexpectedObserversArgumentErrorException(AstBuilder.getSourceInfo(ctx.partyList()))
        }

        // takeIf turns an empty list into null, so only real findings reach the throw below; a
        // null init skips the scan.
        val initRequirements =
            init?.updates?.flatMap {
                visitor.findRequireStatements(it)
            }?.takeIf { it.isNotEmpty() }

        initRequirements?.let {
            throw SyntaxErrorException(Error.disallowedProtocolInitBlockRequirements(), AstBuilder.getSourceInfo(ctx))
        }

        val requirements = ctx.requireStmt().map { visitor.parseRequirementStmt(it) }

        val states = AstVisitor.optionalList(ctx.stateDecl(), AstVisitorVisitProtocolDeclStatesClosure1x1(visitor))
        val locals = AstVisitor.optionalList(ctx.memberDecl(), AstVisitorVisitProtocolDeclLocalsClosure1x1(visitor))
        val actions = AstVisitor.optionalList(ctx.actionDecl(), AstVisitorVisitProtocolDeclActionsClosure1x1(visitor))
        val functions = AstVisitor.optionalList(ctx.functionDecl(), AstVisitorVisitProtocolDeclFunctionsClosure1x1(visitor))

        // Argument order must match the ProtocolDecl constructor: locals come before init, and
        // actions before states.
        return ProtocolDecl(
            id,
            AstVisitor.optionalList(ctx.annotation(), ProtocolAnnotationParser(visitor)),
            parties,
            parameters,
            locals,
            init,
            requirements,
            actions,
            states,
            functions,
        )
    }
}
