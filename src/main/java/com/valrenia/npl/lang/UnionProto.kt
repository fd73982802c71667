/*
 * Wraps a UnionType in the generic Proto, adding nothing beyond the base class.
 */
package com.valrenia.npl.lang

class UnionProto(type: UnionType) : Proto<UnionType>(type)
