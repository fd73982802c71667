/*
 * Code 5 error for an action name unknown to a protocol prototype.
 */
package com.valrenia.npl.lang.runtime

import com.valrenia.npl.lang.ProtoId

/**
 * The action name stays readable to handlers through the action field.
 */
class UndefinedActionRuntimeErrorException(val action: String, protoId: ProtoId):
    RuntimeErrorException(5, "Unknown action '$action' for protocol '$protoId'")
