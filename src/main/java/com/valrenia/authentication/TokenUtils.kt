/*
 * Holds one fixed list of JWT claim names: standard ones first, then Keycloak-specific ones.
 */
package com.valrenia.authentication

object TokenUtils {
    /**
     * The order only groups the names, and no name appears twice.
     */
    val ignoredClaims =
        listOf(
            // standard claims
            "exp",
            "iat",
            "typ",
            "acr",
            "azp",
            "auth_time",
            "session_state",
            "jti",
            "nbf",
            // keycloak-specific claims
            "allowed-origins",
            "realm_access",
            "resource_access",
            "sid",
        )
}
