/*
 * Wraps one- or two-argument type builders as arity-checked type constructors, each returning the
 * built type inside a MetaType or a TypeArity error.
 */
package com.valrenia.dpl.lang

import arrow.core.Either

/**
 * Type constructor for data types that take a fixed number of type arguments.
 */
class ConstructedDataType(override val typeArgArity: Int, override val typeConstructor: TypeConstructor) :
    ConstructedType() {
    companion object {
        /**
         * Either.cond runs only the chosen lambda, so single() never sees a wrong count; three
         * arguments give TypeArity(1, 3).
         */
        fun create(ctor: (TypeOrTypeRef) -> Type): ConstructedDataType =
            ConstructedDataType(1) { typeParams, _ ->
                Either.cond(
                    typeParams.size == 1,
                    { MetaType(ctor(typeParams.single())) },
                    { TypeErrorInfo.TypeArity(1, typeParams.size) }
                )
            }

        /**
         * The second lambda parameter is ignored; first() and last() pass the two arguments in
         * order.
         */
        fun create(ctor: (TypeOrTypeRef, TypeOrTypeRef) -> Type): ConstructedDataType =
            ConstructedDataType(2) { typeParams, _ ->
                Either.cond(
                    typeParams.size == 2,
                    { MetaType(ctor(typeParams.first(), typeParams.last())) },
                    { TypeErrorInfo.TypeArity(2, typeParams.size) }
                )
            }
    }
}
