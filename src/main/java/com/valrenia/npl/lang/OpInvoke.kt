/*
 * A call whose children are the receiver if present, then the callee and the arguments, without
 * the type arguments.
 */
package com.valrenia.npl.lang

public data class OpInvoke(
    val receiver: Op?,
    val callee: Op,
    val arguments: List<Op>,
    val typeArguments: List<TypeInstanceRef>,
) : Op() {
    override fun children(): List<Op> = listOfNotNull(receiver, callee) + arguments
}
