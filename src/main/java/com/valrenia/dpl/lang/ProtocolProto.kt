/*
 * Pairs a protocol type with its action names and the ops for guards, constructor, initializer and
 * states.
 */
package com.valrenia.dpl.lang

class ProtocolProto(
    type: ProtocolType,
    val actions: List<String> = listOf(),
    val guards: Op = OpNone,
    val constructor: OpChunk = OpChunk(),
    val initializer: Op = OpNone,
    val states: Op = OpNone
) : Proto<ProtocolType>(type) {
    /**
     * Builds a new proto that reuses the same type, list and op references.
     */
    override fun storageCopy(): ProtocolProto =
        ProtocolProto(type, actions, guards, constructor, initializer, states)
}
