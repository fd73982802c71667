/*
 * Reports access to a property on a receiver whose type cannot provide it; code 10.
 */
package com.valrenia.dpl.lang.runtime

import com.valrenia.dpl.lang.Type

class PropertyAccessRuntimeErrorException(key: String, type: Type) :
    RuntimeErrorException(10, "Cannot access property '$key' on a receiver of type '${type.typeId}'")
