/*
 * Groups prototypes from four sources, flattening the URL-keyed user-defined map into a list and
 * concatenating all sources from stdlib to user order, then checks tagging at construction.
 */
package com.valrenia.npl.lang

import com.google.common.collect.Multimap
import com.valrenia.npl.naming.Tag
import java.net.URL

data class Protos(
    val stdlib: List<Proto<out Type>>,
    val nplNativeContrib: List<Proto<out Type>>,
    val nplContrib: List<Proto<out Type>>,
    val userDefinedMap: Multimap<URL, Proto<Type>>,
    val enforceTag: Pair<Boolean, Tag?>,
) {
    val userDefined: List<Proto<out Type>> = userDefinedMap.values().toList()
    val all: List<Proto<out Type>> = stdlib + nplNativeContrib + nplContrib + userDefined

    init {
        val (enforce, tag) = enforceTag
        // Enforcement requires a tag, but any non-null tag, enforced or not, must match every
        // user-defined prototype's tag.
        require(!enforce || tag != null) { "Tag must be provided" }

        tag?.let {
            require(userDefined.all { it.protoId.tag == tag }) {
                "User-defined prototypes must be tagged with '$tag'"
            }
        }
    }
}
