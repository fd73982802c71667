/*
 * Encodes list and set values as a Collection message whose oneof records the kind, with elements
 * in a CollectionImpl; decoding reads that oneof to rebuild the matching kind.
 */
package com.valrenia.platform.values.serialization

import com.valrenia.npl.lang.CollectionValue
import com.valrenia.npl.lang.ListValue
import com.valrenia.npl.lang.SetValue
import com.valrenia.proto.ValueOuterClass
import kotlin.collections.toCollection

private fun CollectionValue.serializeCollectionImpl(ctx: SerializationContext): ValueOuterClass.CollectionImpl {
    return ValueOuterClass.CollectionImpl.newBuilder()
        .addAllValue(this.value.map { it.serializeValue(ctx) })
        .build()
}

internal fun CollectionValue.serializeCollection(ctx: SerializationContext): ValueOuterClass.Collection {
    val builder = ValueOuterClass.Collection.newBuilder()

    // The setter chosen here fills the oneof, so list versus set survives the round trip.
    val builtCollection = when (this) {
        is ListValue -> builder.setList(this.serializeCollectionImpl(ctx))
        is SetValue -> builder.setSet(this.serializeCollectionImpl(ctx))
    }
    return builtCollection.build()
}

internal fun ValueOuterClass.Collection.deserializeCollection(ctx: DeserializationContext): CollectionValue =
    when (this.collectionCase) {
        ValueOuterClass.Collection.CollectionCase.LIST -> ListValue(this.list.valueList.map { it.deserializeValue(ctx) })
        // A LinkedHashSet keeps stored order and collapses equal elements, so [a, b, a] becomes
        // {a, b}; an unset or unknown case throws DeserializationException.
        ValueOuterClass.Collection.CollectionCase.SET -> SetValue(
            this.set.valueList.map { it.deserializeValue(ctx) }.toCollection(LinkedHashSet()),
        )
        else -> throw DeserializationException(CollectionValue::class.java.simpleName, collectionCase)
    }
