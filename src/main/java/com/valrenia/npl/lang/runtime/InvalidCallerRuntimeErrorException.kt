/*
 * Rejects a caller outside the listed parties, keeping caller and parties as public properties.
 */
package com.valrenia.npl.lang.runtime

import com.valrenia.npl.lang.format

class InvalidCallerRuntimeErrorException(val caller: String, val parties: Collection<String>) :
    RuntimeErrorException(40, "Invalid caller '$caller' (parties ${parties.format()})")
