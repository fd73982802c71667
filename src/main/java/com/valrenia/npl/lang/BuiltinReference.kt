/*
 * Value that names a builtin by string and holds no nested values.
 */
package com.valrenia.npl.lang

class BuiltinReference(
    val name: String,
) : Value() {
    override val type: TypeInstanceRef = TypeRef.builtinValue

    override fun valuesInside(): List<Value> = emptyList()
}
