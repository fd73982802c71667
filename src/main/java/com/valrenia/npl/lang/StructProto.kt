/*
 * Wraps a StructType as a Proto and adds no behavior of its own.
 */
package com.valrenia.npl.lang

class StructProto(type: StructType) : Proto<StructType>(type)
