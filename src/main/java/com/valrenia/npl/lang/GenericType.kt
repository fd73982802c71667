package com.valrenia.npl.lang

/**
 * A reference to a type parameter, used in generic types and functions.
 * <pre>
 *     type MyType(T) {
 *         ...
 *     }
 * </pre>
 * In this type definition `T` is a generic parameter.
 */
class GenericType(
    val typeParameter: TypeParameter,
) : Type(name = typeParameter.name) {
    /**
     * A generic type does not have a meta type.
     * @throws NotImplementedError always
     */
    override fun metaTypeRef(): MetaTypeRef = throw NotImplementedError("GenericType $name does not have a meta type")

    /**
     * A reference to a type parameter.
     * @return a reference to a type parameter
     */
    override fun typeInstanceRef(usageSite: SourceInfo?): TypeInstanceRef = GenericTypeRef(typeParameter)

    override fun canBeGeneric() = true

    override fun acceptsValue(
        input: Value,
        typeMatchMode: TypeMatchMode,
    ): Boolean {
        return true
    }
}
