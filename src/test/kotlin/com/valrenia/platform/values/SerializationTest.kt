/*
 * Round-trips language objects through the serializers and compares them with structural equality
 * helpers. The helpers used are eq, eqOp, eqProto, eqType and eqFrame, not equals. A single
 * MemoryTypeSerializationContext supplies the matching serialization and deserialization contexts,
 * so types written while serializing can be resolved again while reading back. The covered paths
 * are prototypes as bytes, op trees, types as protobuf messages, frames and argument lists as
 * JSON, and failures on empty or missing content. The last test checks that eq separates values of
 * different kind or modifier.
 */
package com.valrenia.platform.values

import com.valrenia.npl.lang.ActionProto
import com.valrenia.npl.lang.ActionType
import com.valrenia.npl.lang.BooleanValue
import com.valrenia.npl.lang.ListType
import com.valrenia.npl.lang.ListValue
import com.valrenia.npl.lang.NumberValue
import com.valrenia.npl.lang.OpAssert
import com.valrenia.npl.lang.OpBooleanLiteral
import com.valrenia.npl.lang.OpChunk
import com.valrenia.npl.lang.OpCond
import com.valrenia.npl.lang.OpEq
import com.valrenia.npl.lang.OpInvoke
import com.valrenia.npl.lang.OpLoad
import com.valrenia.npl.lang.OpNone
import com.valrenia.npl.lang.OpNotify
import com.valrenia.npl.lang.OpNumberLiteral
import com.valrenia.npl.lang.OpStore
import com.valrenia.npl.lang.OpTextLiteral
import com.valrenia.npl.lang.Parameter
import com.valrenia.npl.lang.PartyValue
import com.valrenia.npl.lang.StateModifier
import com.valrenia.npl.lang.StateValue
import com.valrenia.npl.lang.StructType
import com.valrenia.npl.lang.StructValue
import com.valrenia.npl.lang.TextValue
import com.valrenia.npl.lang.TypeId
import com.valrenia.npl.lang.TypeRef
import com.valrenia.npl.lang.runtime.ImmutableFrame
import com.valrenia.platform.values.equals.eq
import com.valrenia.platform.values.equals.eqFrame
import com.valrenia.platform.values.equals.eqOp
import com.valrenia.platform.values.equals.eqProto
import com.valrenia.platform.values.equals.eqType
import com.valrenia.platform.values.serialization.ArgumentsSerde
import com.valrenia.platform.values.serialization.DeserializationException
import com.valrenia.platform.values.serialization.ImmutableFrameSerde
import com.valrenia.platform.values.serialization.MemoryTypeSerializationContext
import com.valrenia.platform.values.serialization.ProtoSerde
import com.valrenia.platform.values.serialization.PrototypeSerde
import com.valrenia.platform.values.serialization.deserializeType
import com.valrenia.platform.values.serialization.doSerializeType
import com.valrenia.platform.values.serialization.opRoundTrip
import com.valrenia.proto.TypeOuterClass
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.math.BigDecimal

class SerializationTest {
    /**
     * Its sCtx and dCtx share one type store, so every round trip must use the same instance for
     * both directions.
     */
    private val types = MemoryTypeSerializationContext()

    @Test
    fun `an action prototype goes to bytes and back`() {
        // The action has one party, one number parameter, a preamble that stores x, and a
        // requirement comparing x with text. It is built to exercise nested ops, not to typecheck.
        val proto = ActionProto(
            ActionType(TypeId.parse("/app/Iou/pay"), listOf("issuer"), listOf(true), false, listOf(Parameter("amount", TypeRef.numberValue)), TypeRef.unitValue),
            preamble = OpChunk(listOf(OpStore("x", OpNumberLiteral(BigDecimal("1.50")), true))),
            requirements = OpAssert(OpEq(OpLoad("x"), OpTextLiteral("1")), "x == 1"),
            states = listOf("open"),
        )
        val back = PrototypeSerde.deserializePayloadFromBytes(PrototypeSerde.serializePayloadToBytes(proto, types.sCtx), types.dCtx)
        // eqProto compares structure, so a deserialized copy counts as equal even though it is a
        // different object.
        assertTrue(eqProto(proto, back))
    }

    @Test
    fun `an op chunk survives opRoundTrip and a changed chunk is not equal`() {
        // The chunk nests a conditional with a notify and an invoke that has explicit type
        // arguments, so several op kinds pass through the round trip.
        val chunk = OpChunk(
            listOf(
                OpCond(OpBooleanLiteral(true), OpNotify(OpLoad("n"), listOf(OpTextLiteral("a")), null), OpNone),
                OpInvoke(null, OpLoad("f"), listOf(OpNumberLiteral(BigDecimal.TEN)), listOf(TypeRef.textValue)),
            ),
        )
        assertTrue(eqOp(chunk, opRoundTrip(chunk, types.sCtx, types.dCtx)))
        // Dropping the invoke leaves a one-op chunk, and eqOp has to report the difference.
        assertFalse(eqOp(chunk, OpChunk(chunk.body.take(1))))
    }

    @Test
    fun `a type that refers to another type comes back through the type store`() {
        val type = ListType(TypeRef.numberValue)
        // The list's element type is a reference, so serializing it leaves the number type in the
        // type store while the bytes hold only the list.
        val bytes = type.doSerializeType(types.sCtx, emptyList()).toByteArray()
        // The bytes are parsed as a protobuf Type and resolved through dCtx, which finds the
        // element type stored during serialization.
        assertTrue(eqType(type, TypeOuterClass.Type.parseFrom(bytes).deserializeType(types.dCtx)))
    }

    @Test
    fun `a frame goes to JSON and back`() {
        val frame = ImmutableFrame(mapOf("n" to NumberValue(2), "t" to TextValue("x"), "l" to ListValue(listOf(BooleanValue(true)))))
        val back = ImmutableFrameSerde.deserializePayloadFromJson(ImmutableFrameSerde.serializePayloadToJson(frame, types.sCtx), types.dCtx)
        assertTrue(eqFrame(frame, back))
        // Adding the pair t to y to the map replaces the existing value of t, so exactly one slot
        // differs.
        assertFalse(eqFrame(frame, ImmutableFrame(frame.slots + ("t" to TextValue("y")))))
    }

    @Test
    fun `arguments go to protobuf JSON and back`() {
        // The struct type declares no fields, but the value below still carries x = 3, so the
        // round trip has to keep the value's own map.
        val point = StructType(TypeId.parse("/app/Point"), emptyList()).typeInstanceRef()
        val args = listOf(
            TextValue("hi"),
            NumberValue("1.25"),
            PartyValue("alice"),
            ListValue(listOf(NumberValue(1))),
            StructValue(point, mapOf("x" to NumberValue(3))),
        )
        val back = ArgumentsSerde.deserializePayloadFromJson(ArgumentsSerde.serializePayloadToJson(args, types.sCtx), types.dCtx)
        // Sizes are compared first because zip stops at the shorter list and would hide missing or
        // extra values.
        assertTrue(args.size == back.size && args.zip(back).all { (a, b) -> a eq b })
    }

    @Test
    fun `missing content fails with DeserializationException`() {
        // An empty byte array has no content to read and must raise DeserializationException.
        assertThrows<DeserializationException> { ProtoSerde.deserializePayloadFromBytes(ByteArray(0), types.dCtx) }
        // An argument entry that is an empty object has no value set and is refused.
        assertThrows<DeserializationException> { ArgumentsSerde.deserializePayloadFromJson("""{"values": [{}]}""", types.dCtx) }
    }

    @Test
    fun `equal nested values are equal and values that differ are not`() {
        assertTrue(ListValue(listOf(TextValue("a"))) eq ListValue(listOf(TextValue("a"))))
        assertFalse(ListValue(listOf(TextValue("a"))) eq ListValue(listOf(TextValue("b"))))
        // A number and a text are not equal even when they print alike.
        assertFalse(NumberValue(1) eq TextValue("1"))
        // States with the same name differ when only one carries the FINAL modifier.
        assertFalse(StateValue("open") eq StateValue("open", StateModifier.FINAL))
    }
}
