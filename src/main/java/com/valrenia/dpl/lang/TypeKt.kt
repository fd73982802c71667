@file:JvmName("TypeKt")

package com.valrenia.dpl.lang

// this is a bit twisted, but the "subtype" is the one that can be assigned to the proposed "supertype"
internal fun Type.subaccepts(input: Type): Boolean = when {
    // Differing runtime classes never accept each other, whatever their parameters.
    this::class != input::class -> false
    // Only parameterised types of the same class compare, parameter by parameter; zip stops at the
    // shorter list, so extra parameters are ignored.
    typeParams.isNotEmpty() -> {
        typeParams.zip(input.typeParams).all { (self, input) -> self.accepts(input) }
    }
    else -> false
}

/**
 * Lists of differing length are rejected before pairing, so zip never drops entries here.
 */
internal fun List<Type>.accepts(types: List<Type>): Boolean = when {
    size != types.size -> false
    else -> zip(types).all { (self, input) -> self.accepts(input) }
}
