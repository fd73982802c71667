/*
 * A member typed by a function type, with annotations, and always marked not public.
 */
package com.valrenia.dpl.lang

class Method(
    name: String,
    type: FunctionType,
    val annotations: List<Annotation> = emptyList(),
) : Member(name, type, `public` = false)
