package com.valrenia.npl.lang

/**
 * Matches types against each other, recording which type each
 * generic type parameter is bound to.
 *
 * This class stores a mapping of type parameters to the type that
 * will be used when calling them.
 * @see GenericType
 */
class GenericsMatcher {
    private val genericsMatch: MutableMap<TypeParameter, TypeInstanceRef> = LinkedHashMap()

    fun substitutor(): GenericSubstitutor = GenericSubstitutor(genericsMatch)

    /**
     * Check that the two types match, resolving and matching
     * generics too.
     *
     * @param left The type on the left, to match against.
     *
     * @param right The type on the right, i.e. to match with
     * the left.
     *
     * @param covariant Whether the match is covariant; flipped for function parameters.
     *
     * @returns true if the types match, storing any match for
     * generic types.
     */
    @Suppress("ReturnCount", "LoopWithTooManyJumpStatements")
    fun typeMatch(
        left: TypeInstanceRef,
        right: TypeInstanceRef,
        covariant: Boolean = true,
    ): Boolean {
        val leftType: Type = left.resolved
        val rightType: Type = right.resolved

        // Handle any generics in the input
        if (leftType is GenericType) {
            return matchGenericType(leftType, right, covariant)
        } else if (rightType is GenericType) {
            return matchGenericType(rightType, left, !covariant)
        }

        // Handle function types, can be recursive (params or result)
        if (leftType is FunctionType && rightType is FunctionType) {
            var matches = leftType.parameters.size == rightType.parameters.size

            if (matches) {
                loop@ for ((l, r) in leftType.parameters.zip(rightType.parameters)) {
                    // Contravariance here allows for inheritance to be applicable to function parameters too, that is, it is
                    // safe to call a function that accepts an open parameter with a closed value
                    if (!typeMatch(l.type, r.type, !covariant)) {
                        matches = false
                        break@loop
                    }
                }
            }

            return matches && typeMatch(leftType.result, rightType.result, covariant)
        }

        // Perform a generic match of the types recursively on the type arguments
        if (leftType::class == rightType::class) {
            var matches = leftType.typeArguments.size == rightType.typeArguments.size

            if (matches) {
                // Must check same arguments to generic type instances match
                loop@ for ((l, r) in leftType.typeArguments.zip(rightType.typeArguments)) {
                    if (!typeMatch(l, r, covariant)) {
                        matches = false
                        break@loop
                    }
                }
            }

            return matches
        }

        // Iterate compound types
        return if (covariant && rightType is CompoundType) {
            rightType.types.all { typeMatch(left, it) }
        } else if (!covariant && leftType is CompoundType) {
            leftType.types.all { typeMatch(it, right, false) }
        } else if (covariant && leftType is CompoundType) {
            leftType.types.any { typeMatch(it, right) }
        } else if (!covariant && rightType is CompoundType) {
            rightType.types.any { typeMatch(left, it, false) }
        } else {
            false
        }
    }

    /**
     * Match a generic type with the specified instance type ref,
     * keeping track of the matched type.
     *
     * @param left The generic type being matched.
     * @param right The instance type ref to match to.
     *
     * @returns true if the types match.
     *
     * @see Type
     */
    private fun matchGenericType(
        left: GenericType,
        right: TypeInstanceRef,
        covariant: Boolean,
    ): Boolean =
        if (left.typeParameter in genericsMatch) {
            genericsMatch[left.typeParameter]?.let {
                typeMatch(it, right, covariant)
            } ?: false
        } else if (right.resolved is GenericType && right.name == left.name) {
            // Both sides are the same generic type parameter.

            // Do nothing and just say they match
            true
        } else {
            genericsMatch[left.typeParameter] = right
            true
        }
}
