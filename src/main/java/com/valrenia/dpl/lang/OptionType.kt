/*
 * Option type over one parameter: accepts only OptionValues whose inner value is absent or
 * accepted by that parameter.
 */
package com.valrenia.dpl.lang

class OptionType(param: TypeOrTypeRef) : Type(name = "Option", typeParams = listOf(param)), SingleParameterizedType {
    override fun param(): Type = typeParams.single().resolve()

    override fun acceptsValue(input: Value): Boolean = when (input) {
        is OptionValue -> input.value?.let { typeParams[0].acceptsValue(it) } ?: true
        else -> false
    }
}
