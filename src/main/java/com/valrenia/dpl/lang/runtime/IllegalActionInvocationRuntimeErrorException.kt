/*
 * Reports parties that invoked an action they may not call on a protocol; code 17.
 */
package com.valrenia.dpl.lang.runtime

import com.valrenia.dpl.lang.format

class IllegalActionInvocationRuntimeErrorException(parties: List<String>, action: String, protocol: String) :
    RuntimeErrorException(17, "'${format(parties)}' illegally tried to invoke '$action' on '$protocol'")
