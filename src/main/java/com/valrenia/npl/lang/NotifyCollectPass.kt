/*
 * Walks every statement of a source. Once below a ProtocolDecl, it adds the type id of each notify
 * statement to that protocol's meta.
 */
package com.valrenia.npl.lang

import java.net.URL

/**
 * Collects, for each protocol, the type ids of the notifications emitted by its notify statements.
 */
class NotifyCollectPass(
    context: CompilerContext,
    private val parsedSources: Map<URL, List<Statement>>,
) : CompilerPass(context) {
    override fun forUrl(url: URL) {
        // getValue throws for a URL not in the map.
        val statements = parsedSources.getValue(url)
        statements.forEach { visit(it) }
    }

    private fun visit(node: ASTNode) {
        node.children().forEach {
            // The protocol context begins with the children of a ProtocolDecl, so the declaration
            // node itself is never tested.
            if (node is ProtocolDecl) visit(it, node) else visit(it)
        }
    }
    private fun visit(node: ASTNode, protocolContext: ProtocolDecl) {
        if (node is NotifyStmt) {
            protocolContext.meta.emittedNotifies.add(node.notification.type.typeId)
        }
        node.children().forEach { visit(it, protocolContext) }
    }
}
