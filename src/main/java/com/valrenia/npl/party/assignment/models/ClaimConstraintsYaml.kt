/*
 * YAML-side form of the claim constraints, copied field for field into ClaimConstraints.
 */
package com.valrenia.npl.party.assignment.models

data class ClaimConstraintsYaml(
    val entity: Map<String, Set<String>>,
    val access: Map<String, Set<String>> = emptyMap(),
) {
    fun toClaimConstraints(): ClaimConstraints = ClaimConstraints(entity, access)
}
