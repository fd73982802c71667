/*
 * Type of symbol values, carrying exactly one type argument and applied like a function that takes
 * a single number.
 */
package com.valrenia.npl.lang

class SymbolType(typeArgument: TypeInstanceRef) :
    Type(
        name = "Symbol",
        typeArguments = listOf(typeArgument),
    ),
    SingleParameterizedType,
    AcceptsParameters {
    constructor(nameType: NameType) : this(nameType.typeInstanceRef())

    override val receiver: TypeInstanceRef? = null
    override val isVararg: Boolean = false
    /**
     * With no receiver, no vararg and one number parameter, a symbol type is applied to exactly
     * one number.
     */
    override val parameters: List<Parameter> = listOf(Parameter("number", TypeRef.numberValue))

    override fun argument(): TypeInstanceRef = typeArguments.single()

    /**
     * Beyond requiring a SymbolValue, the decision is left to accepts on the value's type.
     */
    override fun acceptsValue(
        input: Value,
        typeMatchMode: TypeMatchMode,
    ): Boolean = input is SymbolValue && accepts(input.type)

    override fun metaTypeRef(): MetaTypeRef = TypeRef.symbol

    override fun typeInstanceRef(usageSite: SourceInfo?): TypeInstanceRef = TypeRef.symbolValue(argument())

    override fun canBeGeneric(): Boolean = true

    /**
     * Shows only the argument's display string, with no Symbol prefix.
     */
    override fun toDisplayString(): String = typeArguments.single().toDisplayString()
}
