/*
 * Converts an ImmutableFrame to and from its protobuf message one slot at a time, keeping each
 * slot name as the key and converting each value with the given context.
 */
package com.valrenia.platform.values.serialization

import com.valrenia.npl.lang.runtime.ImmutableFrame
import com.valrenia.proto.ValueOuterClass

fun serializeImmutableFrame(frame: ImmutableFrame, ctx: SerializationContext): ValueOuterClass.ImmutableFrame =
    ValueOuterClass.ImmutableFrame.newBuilder()
        .putAllSlots(frame.slots.mapValues { it.value.serializeValue(ctx) })
        .build()

fun deserializeImmutableFrame(msg: ValueOuterClass.ImmutableFrame, ctx: DeserializationContext): ImmutableFrame =
    ImmutableFrame(msg.slotsMap.mapValues { it.value.deserializeValue(ctx) })
