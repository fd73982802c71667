/*
 * Throw IllegalStateException naming the offending value; Nothing lets callers use them as
 * expressions.
 */
package com.valrenia.npl.lang.types

import com.valrenia.npl.lang.Type
import com.valrenia.npl.lang.TypeRef

fun Type.unexpected(): Nothing = error("Unexpected Type: $this")

fun TypeRef.unexpected(): Nothing = error("Unexpected TypeRef: $this")
