/*
 * Reports a property key that cannot be accessed on a receiver of the given type.
 */
package com.valrenia.npl.lang.runtime

import com.valrenia.npl.lang.Type

class PropertyAccessRuntimeErrorException(key: String, type: Type) :
    RuntimeErrorException(10, "Cannot access property '$key' on a receiver of type '${type.typeId}'")
