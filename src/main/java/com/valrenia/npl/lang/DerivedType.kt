/*
 * Holds a derived type's id, simple name, meta-type reference and traits.
 */
package com.valrenia.npl.lang

class DerivedType(
    val derivedTypeId: ProtocolType.DerivedTypeId,
    val simpleName: String,
    val metaTypeRef: DirectMetaTypeRef,
    val traits: TypeTraits,
)
