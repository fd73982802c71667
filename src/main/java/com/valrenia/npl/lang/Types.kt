/*
 * Holds compiled types by origin, and construction moves user-defined types that are builtin, the
 * State type, or stdlib-identified into stdlib.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.naming.Tag
import com.valrenia.platform.values.serialization.CompiledType

/**
 * A collection of user-defined and built-in types.
 */
data class Types(
    val stdlib: MutableSet<CompiledType>,
    val nplNativeContrib: Set<CompiledType>,
    val nplContrib: Set<CompiledType>,
    val userDefined: MutableSet<CompiledType>,
    val enforceTag: Pair<Boolean, Tag?>,
) {
    init {
        userDefined
            .filter { it.isBuiltinLike() || it.typeId.isStdlib() }
            .forEach {
                stdlib += it
                userDefined -= it
            }
    }

    private fun CompiledType.isBuiltinLike() = typeId.isBuiltin() || isStateType()

    private fun CompiledType.isStateType() = typeId == TypeId.parse("State")

    /**
     * Kotlin initializes in declaration order, so this runs after init and sees the moved types,
     * and a type present in several sources appears once.
     */
    val all: Set<CompiledType> = stdlib + nplNativeContrib + nplContrib + userDefined
}
