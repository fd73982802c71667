/*
 * Expands a vararg parameter into name and type pairs, with the result depending on isSig.
 */
package com.valrenia.dpl.lang

sealed class VarargBuilder(val isSig: Boolean) {
    /**
     * When isSig is set, returns one ("vararg", AnyType) pair whatever the count; otherwise
     * returns count copies, so 3 gives three (name, type) pairs and 0 gives none.
     */
    fun vararg(name: String, type: Type, count: Int): List<Pair<String, Type>> =
        if (isSig) listOf("vararg" to AnyType) else List(count) { name to type }
}
