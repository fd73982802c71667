/*
 * Reports that no single party could be resolved from several for an action invocation; code 37.
 */
package com.valrenia.dpl.lang.runtime

import com.valrenia.dpl.lang.format

class MultiAgentResolutionRuntimeErrorException(parties: List<String>, action: String, protocol: String) :
    RuntimeErrorException(37, "could not resolve party from '${format(parties)}' to invoke '$action' on '$protocol'")
