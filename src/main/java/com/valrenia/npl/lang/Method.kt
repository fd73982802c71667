/*
 * A named member whose type is a meta type reference, optionally annotated.
 */
package com.valrenia.npl.lang

class Method(
    name: String,
    override val type: MetaTypeRef,
    val annotations: List<Annotation> = emptyList(),
) : Member(name, type, false)
