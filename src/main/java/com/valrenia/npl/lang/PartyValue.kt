/*
 * Represents a party as claims, each key mapping to a set of values; equality, hashing, printing
 * and emptiness all come from those claims alone.
 */
package com.valrenia.npl.lang

import java.util.Objects

class PartyValue(val claims: Claims) : Value() {
  override val type: TypeInstanceRef = TypeRef.partyValue

  companion object {
    const val PARTY_CLAIM_KEY = "party"
    val EMPTY = PartyValue(Claims())
  }

  constructor(value: String) : this(
    Claims(mapOf(PARTY_CLAIM_KEY to setOf(value))),
  )

  fun sameClaimsAs(otherParty: PartyValue) = this.claims == otherParty.claims

  /**
   * Each of the other party's claims must be a subset of this party's values for that key, so
   * {party:{a,b}} contains {party:{a}}; a key absent here passes only if the other's set is empty.
   */
  fun containsClaimsValuesOf(otherParty: PartyValue) = otherParty.claims.value.all { (claim, claimValues) ->
    this.claims.value[claim]?.containsAll(claimValues) ?: claimValues.isEmpty()
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is PartyValue) return false

    return claims == other.claims
  }

  override fun hashCode(): Int {
    return Objects.hash(claims)
  }

  override fun toString(): String {
    // A lone single-valued party claim prints bare, otherwise every claim is listed.
    return singlePartyClaim() ?: "${type.typeId}(${claims.value.entries.joinToString(", ") { (k, v) -> "$k => $v" }})"
  }

  // Returns the single value of the party claim, if that is the only claim and it holds exactly one value.
  fun singlePartyClaim(): String? {
    return claims.value.entries.singleOrNull()?.let {
      it.takeIf { it.key == PARTY_CLAIM_KEY }?.value?.singleOrNull()
    }
  }

  /**
   * Looser than containsClaimsValuesOf: each claim here needs just one value shared with the
   * target, and a key the target lacks fails; a party without claims matches any target.
   */
  fun matches(target: Claims): Boolean {
    return claims.value.all { (claim, claimValues) ->
      target.value[claim]?.intersect(claimValues)?.isNotEmpty() ?: false
    }
  }

  fun isEmpty(): Boolean {
    // Relies on claim-based equals, so any party whose claims are empty counts as empty.
    return this == EMPTY
  }

  override fun valuesInside(): List<Value> {
    return emptyList()
  }
}
