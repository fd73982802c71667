/*
 * Defines a reusable successful compile result where every part is empty: no prototypes, an empty
 * debugger chunk and root package, and no entries.
 */
@file:JvmName("ICompilerKt")

package com.valrenia.npl.lang

import com.google.common.collect.ImmutableMultimap

private val emptyTypes = Types(linkedSetOf(), emptySet(), emptySet(), linkedSetOf(), false to null)
private val emptyProtos: Protos = Protos(emptyList(), emptyList(), emptyList(), ImmutableMultimap.of(), false to null)

val emptyCompileSuccess = CompileSuccess(Prototypes(emptyProtos.userDefinedMap, emptyList()), mapOf(), CompileSuccess.Debugger(OpChunk(), RootPackage()), mapOf(), listOf(), EntryContainer())
