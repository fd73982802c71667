/*
 * Common base for concrete types and references to them. Subclasses supply resolve(), and the
 * accepts and acceptsValue checks resolve both sides before delegating to Type. typeId is the name
 * plus bracketed type parameters, and it drives hashing and toString.
 */
package com.valrenia.dpl.lang

@Suppress("detekt.TooManyFunctions")
abstract class TypeOrTypeRef(
    val name: String,
    val typeParams: List<TypeOrTypeRef> = emptyList(),
) {
    /**
     * For name Map with parameters String and Int this gives Map<String, Int>. It is computed
     * once, on first use.
     */
    val typeId by lazy {
        when {
            typeParams.isEmpty() -> name
            else -> name + typeParams.joinToString(prefix = "<", postfix = ">")
        }
    }

    abstract fun resolve(): Type

    open fun acceptsValue(input: Value): Boolean = resolve().acceptsValue(input)

    /**
     * TypeRef overrides this to wrap itself in a TypeInstanceRef.
     */
    open fun instance(error: Throwable? = null): TypeOrTypeRef {
        throw error ?: IllegalStateException("Cannot instantiate type $this")
    }

    override fun equals(other: Any?): Boolean = other is Type && typeId == other.typeId
    override fun hashCode(): Int = typeId.hashCode()
    override fun toString(): String = typeId

    open fun storageCopy(): TypeOrTypeRef = this

    fun toDisplayString(): String = when {
        this is FunctionType ->
            parameters.map { it.second }
                .joinToString(", ", "(", ")", transform = TypeOrTypeRef::toDisplayString) +
                " -> " +
                result.toDisplayString()

        this is DisjointType -> types.joinToString(" | ")

        // single() throws unless the SymbolType has exactly one type parameter.
        this is SymbolType -> typeParams.single().toDisplayString()

        typeParams.isEmpty() -> name

        else -> "$name<${typeParams.joinToString(transform = TypeOrTypeRef::toDisplayString)}>"
    }

    // this is a bit twisted, but the "subtype" is the one that can be assigned to the proposed "supertype"
    fun accepts(input: TypeOrTypeRef): Boolean = resolve().accepts(input.resolve())

    fun accepts(operator: BuiltinOperator, other: TypeOrTypeRef): Boolean =
        resolve().acceptsOperator(operator, other.resolve())
}
