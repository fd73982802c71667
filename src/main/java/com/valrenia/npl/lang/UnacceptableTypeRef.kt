package com.valrenia.npl.lang

/**
 * Type that errors when an attempt is made to check it.
 * @param errorOnAssignment the exception that will be thrown when accessed.
 */
class UnacceptableTypeRef(private val errorOnAssignment: CompileErrorException) : TypeInstanceRef,
    BaseTypeRef("Unacceptable") {
    override fun resolve(): Type {
        throw errorOnAssignment
    }

    override fun toDisplayString(): Nothing {
        throw errorOnAssignment
    }

    override fun canBeGeneric(): Boolean {
        return false
    }
}
