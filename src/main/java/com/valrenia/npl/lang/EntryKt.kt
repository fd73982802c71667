/*
 * Builtin means the simple name is a builtin key, and stdlib needs a path under /lang/, with a
 * null path giving false.
 */
@file:JvmName("EntryKt")

package com.valrenia.npl.lang

import com.valrenia.npl.lang.runtime.builtins.Builtins

fun TypeId.isBuiltin() = Builtins.builtinTypes.keys.contains(simpleName)
fun TypeId.isStdlib() = qualifiedPath?.startsWith("/lang/") ?: false
