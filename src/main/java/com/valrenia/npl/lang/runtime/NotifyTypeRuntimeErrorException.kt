/*
 * Reports a notify target that is not a notification, naming its type id.
 */
package com.valrenia.npl.lang.runtime

import com.valrenia.npl.lang.Type

class NotifyTypeRuntimeErrorException(actualType: Type) :
    RuntimeErrorException(22, "Notify must target a notification, but is of type '${actualType.typeId}'")
