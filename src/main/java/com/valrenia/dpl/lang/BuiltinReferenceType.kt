/*
 * Singleton type named builtin, held by every BuiltinReference value.
 */
package com.valrenia.dpl.lang

object BuiltinReferenceType : Type("builtin")
