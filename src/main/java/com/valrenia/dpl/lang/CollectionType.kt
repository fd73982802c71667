/*
 * Marks collection types as single-parameterized types, sealed to this package and module.
 */
package com.valrenia.dpl.lang

sealed interface CollectionType : SingleParameterizedType
