/*
 * Set type with exactly one type parameter, which describes the elements.
 */
package com.valrenia.dpl.lang

class SetType(param: TypeOrTypeRef) : Type("Set", listOf(param)), CollectionType, SingleParameterizedType {

    override fun acceptsValue(input: Value): Boolean {
        // Accepts only a SetValue whose every element fits the parameter, so an empty SetValue
        // always passes.
        return when (input) {
            is SetValue -> input.value.all { typeParams[0].acceptsValue(it) }
            else -> false
        }
    }

    /**
     * single() throws unless there is exactly one parameter.
     */
    override fun param() = typeParams.single().resolve()

}
