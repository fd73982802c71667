/*
 * An operation that creates a protocol from a proto, its parties, an observers operation and
 * arguments.
 */
package com.valrenia.npl.lang

public data class OpCreateProtocol(
    val proto: Op,
    val parties: List<Op>,
    val observers: Op,
    val arguments: List<Op>,
) : Op() {
    /**
     * Children are ordered: proto, then parties, observers, then arguments.
     */
    override fun children(): List<Op> = listOf(proto) + parties + listOf(observers) + arguments

    public companion object {
        /**
         * Calls /lang/collection/mapOf with no arguments and text and party type arguments, for
         * use as the observers operand.
         */
        public val emptyObservers: OpInvoke = OpInvoke(
            receiver = null,
            callee = OpCreateFunction(OpLoadProto(ProtoRef(ProtoId.parse("/lang/collection/mapOf")))),
            arguments = listOf(),
            typeArguments = listOf(TypeRef.textValue, TypeRef.partyValue),
        )
    }
}
