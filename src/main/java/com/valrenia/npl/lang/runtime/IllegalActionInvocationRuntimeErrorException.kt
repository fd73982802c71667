/*
 * Runtime error naming the parties, formatted through the shared helper, the action they tried to
 * invoke, and the protocol name.
 */
package com.valrenia.npl.lang.runtime

import com.valrenia.npl.lang.format

class IllegalActionInvocationRuntimeErrorException(
    parties: List<String>,
    action: String,
    protocolName: String
) : RuntimeErrorException(
    17,
    "'${parties.format()}' illegally tried to invoke '$action' on '$protocolName'"
)
