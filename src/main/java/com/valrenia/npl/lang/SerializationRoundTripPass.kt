/*
 * Replaces each prototype and op with the result of serializing and deserializing it through one
 * shared in-memory type context. Prototypes are kept per URL in a multimap; ops are replaced in
 * place in their list.
 */
package com.valrenia.npl.lang

import com.google.common.collect.Multimap
import com.valrenia.platform.values.serialization.MemoryTypeSerializationContext
import com.valrenia.platform.values.serialization.opRoundTrip
import com.valrenia.platform.values.serialization.protoRoundTrip
import java.net.URL

/*
This pass performs a round trip serialize/deserialize on all prototypes and ops.
 */
class SerializationRoundTripPass(
    context: CompilerContext,
    private val prototypes: Multimap<URL, Proto<Type>>,
    private val ops: MutableList<Op>,
) : CompilerPass(context) {

    private val typeContext = MemoryTypeSerializationContext()

    override fun after() {
        // With this flag set, the pass changes nothing.
        if (context.configuration.test(CompilerFlag.NO_PROTOBUF_LIB)) {
            return
        }

        // Builds a separate map first, because replacing values while iterating the live asMap
        // view would modify the multimap during iteration.
        val rewrittenPrototypes = prototypes.asMap()
            .mapValues { entry ->
                entry.value.map { proto ->
                    if (ignore(proto)) {
                        proto
                    } else {
                        // Result is cast back because the round trip returns a less specific type.
                        protoRoundTrip(proto, typeContext.sCtx, typeContext.dCtx) as Proto<Type>
                    }
                }
            }

        rewrittenPrototypes.forEach {
            prototypes.replaceValues(it.key, it.value)
        }

        ops.replaceAll { op -> opRoundTrip(op, typeContext.sCtx, typeContext.dCtx) }
    }

    /**
     * Skips only function prototypes that have a receiver and whose type name begins with the test
     * prefix; everything else is round-tripped.
     */
    private fun ignore(proto: Proto<out Type>): Boolean {
        return if (proto is FunctionProto) {
            val type = proto.actualType as FunctionType
            type.receiver != null && type.name.startsWith("/Test::lang/test/")
        } else {
            false
        }
    }
}
