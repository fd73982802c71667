/*
 * Base for match cases, where each case exposes only its body as a child.
 */
package com.valrenia.dpl.lang

public sealed class OpMatchCase : Op() {
    public abstract val body: Op

    override fun children(): List<Op> = listOf(body)
}
