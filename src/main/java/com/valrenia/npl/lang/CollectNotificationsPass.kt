/*
 * Walks the statement trees of each file and records, in a protocol's metadata, the type id of
 * each notification its body emits. The one-argument visit looks for protocol declarations. The
 * two-argument visit passes the protocol down through its whole subtree.
 */
package com.valrenia.npl.lang

import java.net.URL

/**
 * This pass collects all the notification types that are emitted by a protocol.
 */
class CollectNotificationsPass(
    context: CompilerContext,
    private val parsedSources: Map<URL, List<Statement>>,
) : CompilerPass(context) {
    override fun forUrl(url: URL) {
        parsedSources.getValue(url).forEach {
            this.visit(it)
        }
    }

    private fun visit(node: ASTNode) {
        // Once inside a protocol, only the two-argument visit runs, so notifies in a nested
        // ProtocolDecl are credited to the outer protocol.
        val protocolNotifiesVisitor: (ASTNode) -> Unit = when (node) {
            is ProtocolDecl -> { { visit(it, node) } }
            else -> { { visit(it) } }
        }
        node.children().forEach(protocolNotifiesVisitor)
    }

    private fun visit(
        node: ASTNode,
        protocolContext: ProtocolDecl,
    ) {
        if (node is NotifyStmt) {
            protocolContext.meta.emittedNotifies.add(node.notification.type.typeId)
        }
        node.children().forEach { visit(it, protocolContext) }
    }
}
