/*
 * Bundles a protocol type's action names, its requirement, constructor, initializer and state ops,
 * and the notification prototypes it lists.
 */
package com.valrenia.npl.lang

class ProtocolProto(
    type: ProtocolType,
    val actions: List<String> = emptyList(),
    val requirements: Op = OpNone,
    val constructor: OpChunk = OpChunk(),
    val initializer: Op = OpNone,
    val states: Op = OpNone,
    val notifies: Set<ProtoId>? = emptySet(),
) : Proto<ProtocolType>(type) {
    val isAuditable: Boolean by lazy { actualType.isAuditable() }
    /**
     * Matches on simple name; returns null if notifies is null, if none match, or if several
     * match.
     */
    fun singleOrNullNotify(notificationName: String): ProtoId? = notifies?.singleOrNull { with(ProtoId) { it.simpleName() } == notificationName }
}
