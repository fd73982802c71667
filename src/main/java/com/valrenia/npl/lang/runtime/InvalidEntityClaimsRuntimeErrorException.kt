/*
 * Raises RuntimeErrorException with 62 when instantiating the named type; the message names the
 * invalid party claim key.
 */
package com.valrenia.npl.lang.runtime

class InvalidEntityClaimsRuntimeErrorException(qualifiedName: String, claimKey: String) :
    RuntimeErrorException(
        62,
        "Error instantiating '$qualifiedName': Entity claim $claimKey for parties is invalid",
    )
