/*
 * Prototype for an enum type, which EnumType.acceptsValue accepts alongside EnumValue.
 */
package com.valrenia.npl.lang

class EnumProto(type: EnumType) : Proto<EnumType>(type)
