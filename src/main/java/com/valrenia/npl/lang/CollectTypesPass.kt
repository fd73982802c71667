/*
 * For each accepted URL, feeds that URL's protos to the shared type collector, then files the
 * newly seen collected types under that URL.
 */
package com.valrenia.npl.lang

import com.google.common.collect.Multimap
import com.valrenia.npl.lang.types.TypeCollector
import com.valrenia.npl.lang.types.collectProto
import com.valrenia.platform.values.serialization.CompiledType
import java.net.URL

class CollectTypesPass(
    context: CompilerContext,
    private val typeCollector: TypeCollector,
    private val protos: Multimap<URL, Proto<Type>>,
    private val types: Multimap<URL, CompiledType>,
    private val accepts: (URL) -> Boolean,
) : CompilerPass(context) {
    override fun forUrl(url: URL) {
        if (!accepts(url)) {
            return
        }

        for (proto in protos[url]) {
            proto.collectProto(typeCollector)
        }

        addTypes(url)
    }

    private fun addTypes(url: URL) {
        for (entry in typeCollector.store) {
            val v = entry.value
            // The collector's store is not cleared here between URLs, so this check files each
            // type only under the first URL processed after it appeared.
            if (!types.containsValue(v)) {
                types.put(url, v)
            }
        }
    }
}
