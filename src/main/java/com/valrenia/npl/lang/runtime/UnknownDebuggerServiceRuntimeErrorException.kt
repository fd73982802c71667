/*
 * Code 44 error for a debugger service session id with no session.
 */
package com.valrenia.npl.lang.runtime

import java.util.UUID

class UnknownDebuggerServiceRuntimeErrorException(val id: UUID) :
    RuntimeErrorException(
        44,
        "No debugger service session with $id"
    )
