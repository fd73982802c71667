/*
 * Reports setting a property that the target type does not allow; code 12.
 */
package com.valrenia.dpl.lang.runtime

class IllegalPropertySetRuntimeErrorException(property: String, target: String) :
    RuntimeErrorException(12, "Illegal attempt to set property '$property' on target of type '$target'")
