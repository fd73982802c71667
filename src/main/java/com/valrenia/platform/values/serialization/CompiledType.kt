package com.valrenia.platform.values.serialization

import com.valrenia.npl.lang.Type
import com.valrenia.npl.lang.TypeId
import com.valrenia.npl.lang.TypeParameter

/**
 * A type together with its type id and its type parameters.
 */
data class CompiledType(
    val typeId: TypeId,
    val type: Type,
    val typeParameters: List<TypeParameter>,
)
