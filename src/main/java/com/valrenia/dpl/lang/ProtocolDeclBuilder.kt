/*
 * Turns one parsed protocol declaration node into a ProtocolDecl. It hands each child node to the
 * shared AstVisitor, either directly or through a per-section mapper object, and then assembles
 * the results. Invoking it converts the identifier, parties, parameters, init block, guards,
 * states, members, actions, functions and annotations in that order. Any exception thrown by a
 * child conversion propagates out unchanged.
 */
package com.valrenia.dpl.lang

import com.valrenia.npl.grammar.NplParser.ProtocolDeclContext

class ProtocolDeclBuilder(private val visitor: AstVisitor, private val ctx: ProtocolDeclContext) : () -> ProtocolDecl {
    override fun invoke(): ProtocolDecl {
        val identifier = visitor.visitProtocolIdentifier(ctx.protocolIdentifier())

        val parties =
            AstVisitor.optionalList(
                ctx.partyList().party(),
                ProtocolPartiesMapper(
                    visitor,
                ),
            )

        val parameters =
            AstVisitor.optional(
                ctx.memberTypedIdentifiers(),
                ProtocolParametersMapper(visitor),
            )

        // Because initDecl is a repeatable list, its count is checked here. Zero gives a null init
        // and one gives its converted block. Two init blocks, for example, raise
        // SyntaxErrorException with the message "found 2" and the protocol's source location.
        val init = when (ctx.initDecl().size) {
            0 -> null
            1 -> visitor.visitBlock(ctx.initDecl(0).block())
            else ->
                throw SyntaxErrorException(
                    "At most 1 init block allowed, found ${ctx.initDecl().size}",
                    AstBuilder.getSourceInfo(ctx),
                )
        }

        val guards = visitor.parseGuards(ctx.guards())

        val states =
            AstVisitor.optionalList(
                ctx.stateDecl(),
                ProtocolStatesMapper(visitor),
            )

        val locals =
            AstVisitor.optionalList(
                ctx.memberDecl(),
                ProtocolLocalsMapper(visitor),
            )

        val actions =
            AstVisitor.optionalList(
                ctx.actionDecl(),
                ProtocolActionsMapper(visitor),
            )

        val functions =
            AstVisitor.optionalList(
                ctx.functionDecl(),
                ProtocolFunctionsMapper(visitor),
            )

        val annotations =
            AstVisitor.optionalList(
                ctx.annotation(),
                ProtocolAnnotationMapper(visitor),
            )

        // These arguments are positional, so this order must match ProtocolDecl's constructor. It
        // differs from the build order above: annotations come before parties, locals before init,
        // and states after actions.
        return ProtocolDecl(
            identifier,
            annotations,
            parties,
            parameters,
            locals,
            init,
            guards,
            actions,
            states,
            functions,
        )
    }
}
