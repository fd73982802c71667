package com.valrenia.dpl.lang

/**
 * Tools for performing type inference.
 */
object Inference {
    /**
     * Determines the common type of a list of values, based on their declared types.
     *
     * The algorithm tries to be simple, always returning AnyType when multiple types are involved.
     * Ideally this would use a type lattice to compute the nearest common supertype.
     *
     * @param elements The elements to obtain the common type from
     * @return A type to which all the values conform
     */
    fun commonType(elements: Collection<Value>) =
        elements.map(Value::type).distinct().singleOrNull() ?: AnyType
}
