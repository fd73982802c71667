package com.valrenia.dpl.lang

/** A unique entry point into a protocol */
internal data class ProtocolEntryPoint(val node: ASTNode, val states: List<Identifier>)
