package com.valrenia.dpl.lang

/**
 * Interface to be implemented by any value that binds to generic types.
 */
interface GenericValue<T: Value> {
    /**
     * Returns the value bound to the given type's parameters.
     */
    fun matchTemplateParameters(type: Type): T
}
