/*
 * A Proto specialised to IdentifierType that passes its type to the superclass.
 */
package com.valrenia.npl.lang

@Suppress("UtilityClassWithPublicConstructor")
class IdentifierProto(type: IdentifierType) : Proto<IdentifierType>(type)
