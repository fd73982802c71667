package com.valrenia.npl.lang.types

import com.valrenia.npl.lang.TypeId
import com.valrenia.platform.values.serialization.CompiledType

class TypeCollector {
    private val storeMap: MutableMap<TypeId, CompiledType> = mutableMapOf()
    private val typeIds: MutableSet<TypeId> = mutableSetOf()

    val store: Map<TypeId, CompiledType>
        get() = storeMap

    fun collectCompiledType(
        typeId: TypeId,
        pickCompiledType: () -> CompiledType,
    ) {
        if (typeIds.contains(typeId)) {
            return
        }
        // The id is marked as seen before the type is built, so nested references to it are skipped
        typeIds += typeId
        storeMap[typeId] = pickCompiledType()
    }
}
