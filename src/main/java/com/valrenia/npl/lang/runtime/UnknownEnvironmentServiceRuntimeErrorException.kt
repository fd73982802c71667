/*
 * Code 45 error for an environment service session id with no session.
 */
package com.valrenia.npl.lang.runtime

import java.util.UUID

class UnknownEnvironmentServiceRuntimeErrorException(val id: UUID) :
    RuntimeErrorException(
        45,
        "No environment service session with $id"
    )
