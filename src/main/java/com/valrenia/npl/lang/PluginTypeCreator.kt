/*
 * Holds one PrototypeLoader so callers can build pair, indexed-element and optional struct values
 * without supplying a loader. Each method only forwards its arguments, together with the stored
 * loader, to the matching ...WithPrototypeLoader helper.
 */
package com.valrenia.npl.lang

class PluginTypeCreator(private val prototypeLoader: PrototypeLoader) : TypeCreator() {
  fun createPair(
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
    indexValue: Value,
    elementValue: Value,
  ): StructValue = createIndexedElementWithPrototypeLoader(
    prototypeLoader,
    indexValue,
    elementValue,
  )

  /**
   * The element may be null, and the type argument is AnyTypeRef when none is given.
   */
  fun createOptional(
    element: Value?,
    typeArgument: TypeInstanceRef = AnyTypeRef,
  ): StructValue = createOptionalWithPrototypeLoader(
    prototypeLoader,
    element,
    typeArgument,
  )
}
