/*
 * Raises RuntimeErrorException with 61 when instantiating the named type finds empty party entity
 * claims.
 */
package com.valrenia.npl.lang.runtime

class EmptyEntityClaimsRuntimeErrorException(qualifiedName: String) :
    RuntimeErrorException(
        61,
        "Error instantiating '$qualifiedName': Entity claims for parties cannot be empty",
    )
