/*
 * Models a type in the language: each type gets a string typeId built from its name and type
 * arguments. Equality, ordering and hashing all go through comparableId, which defaults to that
 * typeId. Assignability checks run through accepts, which resolves TypeRefs to Types and then
 * applies rules for union, disjoint, Any and type arguments. acceptsOperator decides whether two
 * operand types may be used together with the equality and logical operators.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.naming.TypeIdUtils
import com.valrenia.npl.naming.TypeNameUtils

sealed class Type(
    val name: String,
    val typeArguments: List<TypeInstanceRef> = emptyList(),
) : Comparable<Type> {
    // Union types are identified by their name only; other types include their type arguments
    val typeId: String
        by lazy {
            // The id is computed once, on first access, and each type argument's own typeId is
            // passed through TypeParameter.typeTemplateName before being joined to the name.
            val id = TypeIdUtils.buildTypeId(
                name,
                (if (this is UnionType) listOf() else this.typeArguments).map { with(TypeParameter) { (it.typeId).typeTemplateName() } },
            )
            id
        }

    fun simpleName(): String =
        with(TypeNameUtils) { name.simpleName() }

    /**
     * Subclasses may override this to change a type's identity, and equals, compareTo and hashCode
     * all read it, so the three stay consistent when types are kept in hash-based or sorted
     * collections.
     */
    open protected val comparableId: String = typeId

    override fun equals(other: Any?): Boolean {
        return if (other is Type) {
            comparableId == other.comparableId
        } else {
            false
        }
    }

    override fun compareTo(other: Type): Int {
        return comparableId.compareTo(other.comparableId)
    }

    override fun hashCode(): Int {
        return comparableId.hashCode()
    }

    abstract fun metaTypeRef(): MetaTypeRef

    abstract fun typeInstanceRef(usageSite: SourceInfo? = null): TypeInstanceRef

    abstract fun canBeGeneric(): Boolean

    open fun toDisplayString(): String {
        return TypeIdUtils.buildTypeId(name, typeArguments.map { it.toDisplayString() }) // TODO - types like Function should override to display their types properly
    }

    override fun toString(): String {
        return typeId
    }

    open fun accepts(input: TypeRef): Boolean {
        // A ProtoRef is matched by typeId alone, without going through its resolved type.
        if (input is ProtoRef) {
            return input.typeId == this.typeId
        }
        return accepts(input.resolved)
    }

    fun accepts(
        operator: BuiltinOperator,
        other: TypeRef,
    ): Boolean {
        return acceptsOperator(operator, other.resolved)
    }

    open fun accepts(input: Type): Boolean {
        return when {
            // An equal type is accepted, except that an equal union is accepted only if every
            // member of its flattened form is accepted too.
            input == this -> (input as? UnionType)?.flattened?.all { accepts(it.resolved) } ?: true
            input is AnyType -> true // an AnyType input is always accepted
            // A disjoint input is accepted only if this type accepts each of its member types.
            input is DisjointType ->
                input.types.all { accepts(it.resolved) }
            // Two unions with the same number of members match when every input member is
            // accepted, while unions of different sizes fall through to the final branch.
            input is UnionType && this@Type is UnionType &&
                input.types.size == this@Type.types.size ->
                input.types.all { accepts(it.resolved) }
            else -> this == AnyType || subAccepts(this@Type, input)
        }
    }

    abstract fun acceptsValue(
        input: Value,
        typeMatchMode: TypeMatchMode = TypeMatchMode.UnionAware,
    ): Boolean

    fun acceptsOperator(
        operator: BuiltinOperator,
        other: Type,
    ): Boolean {
        return when (operator) {
            // For == and != a compound type on either side is compatible if any one member is, so
            // comparing a union of Text and Number with Number succeeds through its Number member.
            // Lists, sets, maps and legacy options compare with their own kind whatever their type
            // arguments are, and all other types need acceptance in either direction.
            EqualsOperator, NotEqualsOperator ->
                when (this) {
                    is CompoundType ->
                        this.types.any {
                            it.resolved.acceptsOperator(
                                operator,
                                other,
                            )
                        }
                    else ->
                        when (other) {
                            is CompoundType ->
                                other.types.any { this.acceptsOperator(operator, it.resolved) }

                            else ->
                                when (this) {
                                    // handle the case where the types are exact
                                    // but do not correspond to a subtype relation that we define for them
                                    is ListType -> other is ListType
                                    is SetType -> other is SetType
                                    is MapType -> other is MapType
                                    is LegacyOptionType -> other is LegacyOptionType

                                    // handle any other subtype relations
                                    else -> this.accepts(other) || other.accepts(this)
                                }
                        }
                }

            // Logical operators require both operands to be accepted by BooleanType.
            AndOperator, OrOperator -> BooleanType.accepts(this) && BooleanType.accepts(other)
        }
    }

    /**
     * When excludeStdlibTypes is set, user-defined types whose typeId begins with the standard
     * library prefix are reported as false.
     */
    fun isUserDefinedType(excludeStdlibTypes: Boolean = false): Boolean =
        when (this) {
            is UserDefinedType -> !(excludeStdlibTypes && isStdlibType()) // check if the protocol is a stdlib type and skip it
            else -> false
        }

    private fun isStdlibType(): Boolean = this.typeId.startsWith("/lang/")
}

// Checks whether the two types have compatible non-empty type argument lists, and
// if so, evaluates the type argument with `accepts` for all elements in the two lists,
// returns true only if all type arguments are accepted
private fun subAccepts(
    self: Type,
    input: Type,
): Boolean {
    // Differing arity or an empty argument list yields false, so a type with two arguments never
    // matches one with a single argument, even if both share the same Kotlin class.
    return if (self::class == input::class &&
        self.typeArguments.isNotEmpty() &&
        self.typeArguments.size == input.typeArguments.size
    ) {
        self.typeArguments.zip(input.typeArguments).all { (selfRef, inputRef) ->
            selfRef.accepts(inputRef)
        }
    } else {
        false
    }
}


public const val STDLIB_ROOT_PKG_NAME: String = "lang"

internal fun createInstanceException(
    name: String,
    usageSite: SourceInfo?,
    fallback: String,
): RuntimeException =
    usageSite?.let {
        TypeExpectedErrorException(name, usageSite)
    } ?: IllegalStateException(fallback)
