/*
 * Single shared type instance whose name is Any.
 */
package com.valrenia.dpl.lang

object AnyType : Type("Any")
