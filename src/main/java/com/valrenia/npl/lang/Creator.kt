/*
 * Builds struct values for pairs, indexed elements and optionals by delegating to the inherited
 * TypeCreator builders with a caller-supplied PrototypeLoader.
 */
package com.valrenia.npl.lang

object Creator : TypeCreator() {
    /**
     * Each element is paired with its own type argument in the resulting struct.
     */
    fun createPair(
        prototypeLoader: PrototypeLoader,
        firstElement: Value,
        secondElement: Value,
        firstTypeArgument: TypeInstanceRef,
        secondTypeArgument: TypeInstanceRef,
    ): StructValue = createPairWithPrototypeLoader(
        prototypeLoader,
        firstElement,
        secondElement,
        firstTypeArgument,
        secondTypeArgument,
    )

    fun createIndexedElement(
        prototypeLoader: PrototypeLoader,
        indexValue: Value,
        elementValue: Value,
    ): StructValue = createIndexedElementWithPrototypeLoader(
        prototypeLoader,
        indexValue,
        elementValue,
    )

    /**
     * The element may be null, and the type argument defaults to AnyTypeRef when the caller omits
     * it.
     */
    fun createOptional(
        prototypeLoader: PrototypeLoader,
        element: Value?,
        typeArgument: TypeInstanceRef = AnyTypeRef,
    ): StructValue = createOptionalWithPrototypeLoader(prototypeLoader, element, typeArgument)
}
