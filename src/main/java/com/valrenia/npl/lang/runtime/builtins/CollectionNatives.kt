/*
 * Maps the compiler keys of the lang/collection functions and methods to natives that unwrap the
 * receiver's Kotlin collection, compute a result and wrap it in a new ListValue, SetValue or
 * MapValue. Each NativeImpl receives the runtime, the receiver, the arguments and the type
 * arguments. collection() builds the lookup key through the shared key helper, and the elements,
 * list and map helpers cast the receiver. The map and filter natives call back into script code
 * through runtime.runInvoke. The natives that build stdlib structs get a PluginTypeCreator whose
 * prototypes the runtime loads. No native here changes its receiver: each plus returns a new
 * collection.
 */
package com.valrenia.npl.lang.runtime.builtins

import com.valrenia.npl.lang.BooleanValue
import com.valrenia.npl.lang.CollectionValue
import com.valrenia.npl.lang.ListValue
import com.valrenia.npl.lang.MapValue
import com.valrenia.npl.lang.NumberValue
import com.valrenia.npl.lang.PluginTypeCreator
import com.valrenia.npl.lang.Proto
import com.valrenia.npl.lang.PrototypeLoader
import com.valrenia.npl.lang.ProtoRef
import com.valrenia.npl.lang.SetValue
import com.valrenia.npl.lang.StructValue
import com.valrenia.npl.lang.Value
import com.valrenia.npl.lang.runtime.IndexExceedsBoundsRuntimeErrorException
import com.valrenia.npl.lang.runtime.InvalidListSizeRuntimeErrorException
import com.valrenia.npl.lang.runtime.NativeImpl
import com.valrenia.npl.lang.runtime.RuntimeDelegate

/**
 * Natives of the package lang/collection.
 */
internal object CollectionNatives {
    /**
     * Receiver type ids, passed to key as the receiver, so the List get method is found under
     * "/List<T>::lang/collection/get".
     */
    private const val COLLECTION = "Collection<T>"
    private const val LIST = "List<T>"
    private const val SET = "Set<T>"
    private const val MAP = "Map<K, V>"

    /**
     * collection("size", COLLECTION) gives "/Collection<T>::lang/collection/size", while
     * collection("listOf") with no receiver gives "/lang/collection/listOf".
     */
    private fun collection(name: String, receiver: String? = null) = key("lang/collection/$name", receiver)

    /**
     * Builds stdlib structs (Pair, IndexedElement, Optional) from the prototypes the runtime loads.
     */
    private fun RuntimeDelegate.typeCreator() =
        PluginTypeCreator(
            object : PrototypeLoader {
                // Each call to typeCreator builds a fresh creator, and its prototype lookups go to
                // the runtime's runLoadProto.
                override fun loadProto(protoRef: ProtoRef): Proto<*> = runLoadProto(protoRef)
            },
        )

    /**
     * A receiver of another value class, or a null receiver, fails this cast with a
     * ClassCastException rather than a runtime error; the same holds for list and map.
     */
    private fun Value?.elements() = (this as CollectionValue).value

    private fun Value?.list() = (this as ListValue).value

    private fun Value?.map() = (this as MapValue).value

    val functions: Map<String, NativeImpl> =
        mapOf(
            collection("listOf") to NativeImpl { _, _, arguments, _ -> ListValue(arguments) },
            collection("setOf") to NativeImpl { _, _, arguments, _ -> SetValue(LinkedHashSet(arguments)) },
            collection("mapOf") to
                NativeImpl { _, _, arguments, _ ->
                    MapValue(
                        arguments.associateTo(LinkedHashMap()) {
                            // Each argument must be a Pair struct: its "first" slot becomes the
                            // key and its "second" the value. getValue throws if a slot is
                            // missing. A repeated key keeps its first position but takes the later
                            // value.
                            val pair = (it as StructValue).slots
                            pair.getValue("first") to pair.getValue("second")
                        },
                    )
                },
            // Collection
            collection("size", COLLECTION) to NativeImpl { _, self, _, _ -> NumberValue(self.elements().size) },
            collection("isEmpty", COLLECTION) to NativeImpl { _, self, _, _ -> BooleanValue(self.elements().isEmpty()) },
            collection("contains", COLLECTION) to
                NativeImpl { _, self, arguments, _ -> BooleanValue(self.elements().contains(arguments.single())) },
            collection("asList", COLLECTION) to NativeImpl { _, self, _, _ -> ListValue(self.elements().toList()) },
            // List
            collection("get", LIST) to
                NativeImpl { _, self, arguments, _ ->
                    val list = self.list()
                    // integer rejects a non-whole or out-of-range index before the bounds check.
                    // getOrNull then turns a negative or too-large index into the error, so index
                    // 3 or -1 on a three-element list throws with (idx, 3).
                    val idx = integer(arguments.single())
                    list.getOrNull(idx) ?: throw IndexExceedsBoundsRuntimeErrorException(idx, list.size)
                },
            collection("plus", LIST) to NativeImpl { _, self, arguments, _ -> ListValue(self.list() + arguments.single()) },
            collection("map", LIST) to
                NativeImpl { runtime, self, arguments, _ ->
                    ListValue(self.list().map { runtime.runInvoke(arguments.single(), listOf(it)) })
                },
            collection("filter", LIST) to
                NativeImpl { runtime, self, arguments, _ ->
                    ListValue(self.list().filter { (runtime.runInvoke(arguments.single(), listOf(it)) as BooleanValue).value })
                },
            collection("withIndex", LIST) to
                NativeImpl { runtime, self, _, _ ->
                    val creator = runtime.typeCreator()
                    // Indexes start at 0, so [x, y] becomes elements (0, x) and (1, y).
                    ListValue(self.list().mapIndexed { i, element -> creator.createIndexedElement(NumberValue(i), element) })
                },
            // Pairs the list with another list of the same size, as the for loop over a map does
            // with its keys and values.
            collection("zipOrFail", LIST) to
                NativeImpl { runtime, self, arguments, _ ->
                    val first = self.list()
                    // The other list comes from the single argument, cast the same way as the
                    // receiver.
                    val second = arguments.single().list()
                    if (first.size != second.size) {
                        // Lists of sizes 2 and 3 throw here with ("other", 2, 3) instead of being
                        // truncated, as zip alone would do.
                        throw InvalidListSizeRuntimeErrorException("other", first.size, second.size)
                    }
                    val creator = runtime.typeCreator()
                    // Each Pair takes its type arguments from the two elements' own types, not
                    // from the lists' declared element types.
                    ListValue(first.zip(second) { l, r -> creator.createPair(l, r, l.type, r.type) })
                },
            // Set
            collection("plus", SET) to NativeImpl { _, self, arguments, _ -> SetValue(LinkedHashSet(self.elements() + arguments.single())) },
            collection("toList", SET) to NativeImpl { _, self, _, _ -> ListValue(self.elements().toList()) },
            // Map
            collection("keys", MAP) to NativeImpl { _, self, _, _ -> SetValue(LinkedHashSet(self.map().keys)) },
            collection("values", MAP) to NativeImpl { _, self, _, _ -> ListValue(self.map().values.toList()) },
            collection("get", MAP) to
                NativeImpl { runtime, self, arguments, _ -> runtime.typeCreator().createOptional(self.map()[arguments.single()]) },
            collection("plus", MAP) to
                NativeImpl { _, self, arguments, _ ->
                    val (key, value) = arguments
                    // The receiver's map is copied first so it stays unchanged. An existing key
                    // gets its value replaced and keeps its place in iteration order.
                    MapValue(LinkedHashMap<Value, Value>(self.map()).apply { put(key, value) })
                },
        )
}
