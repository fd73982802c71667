/*
 * Reports an invalid party claim key while instantiating the item named by qualifiedName.
 */
package com.valrenia.npl.lang.runtime

class InvalidClaimsRuntimeErrorException(qualifiedName: String, claimKey: String) :
    RuntimeErrorException(62, "Error instantiating '$qualifiedName': Claim $claimKey for parties is invalid")
