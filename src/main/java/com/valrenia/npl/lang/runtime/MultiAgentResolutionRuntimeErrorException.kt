/*
 * Reports that no party could be resolved from the formatted claim values for an action on a
 * protocol.
 */
package com.valrenia.npl.lang.runtime

import com.valrenia.npl.lang.Claims
import com.valrenia.npl.lang.format

class MultiAgentResolutionRuntimeErrorException(claims: Claims, action: String, protocolName: String) :
    RuntimeErrorException(37, "Could not resolve party from '${claims.value.format()}' to invoke '$action' on '$protocolName'")
