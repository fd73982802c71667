package com.valrenia.npl.naming

object DerivedTypeNameUtils {
    const val delimiter = "$"

    /**
     * Builds a [derived type name][isDerivedTypeName] from an [outer type name][outerTypeName] and
     * an [inner type name][innerTypeName]. Neither part may be blank or contain a [$][delimiter].
     */
    fun buildDerivedTypeName(
        outerName: String,
        innerName: String,
    ): String {
        check(outerName, "outer type name")
        check(innerName, "inner type name")
        return outerName + delimiter + innerName
    }

    /**
     * A [derived type name][isDerivedTypeName] is a combination of an [outer type name][outerTypeName] and
     * an [inner type name][innerTypeName].
     */
    fun String.isDerivedTypeName() = this.contains(delimiter)

    /**
     * The inner portion of a [derived type name][isDerivedTypeName].
     * @throws IllegalArgumentException if this is not a derived type name
     */
    fun String.innerTypeName(): String =
        this.takeIf { it.isDerivedTypeName() }?.substringAfterLast(delimiter)
            ?: throw IllegalArgumentException("'$this' is not a derived type name")

    /**
     * The outer portion of a [derived type name][isDerivedTypeName].
     * @throws IllegalArgumentException if this is not a derived type name
     */
    fun String.outerTypeName(): String =
        this.takeIf { it.isDerivedTypeName() }?.substringBeforeLast(delimiter)
            ?: throw IllegalArgumentException("'$this' is not a derived type name")

    private fun check(
        value: String,
        what: String,
    ) {
        require(value.isNotBlank()) { "$what '$value' must not be empty or blank" }
        require(!value.contains(delimiter)) { "$what '$value' must not contain '$delimiter'" }
    }
}
