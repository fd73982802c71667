/*
 * Singleton type for parties, mapped to the party type refs; it is never generic and accepts only
 * PartyValue instances.
 */
package com.valrenia.npl.lang

object PartyType : Type("Party") {
  override fun metaTypeRef() = TypeRef.party

  override fun typeInstanceRef(usageSite: SourceInfo?) = TypeRef.partyValue

  override fun canBeGeneric() = false

  override fun acceptsValue(input: Value, typeMatchMode: TypeMatchMode) = input is PartyValue
}
