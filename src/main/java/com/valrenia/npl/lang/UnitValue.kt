/*
 * Singleton runtime value of Unit; it nests nothing, so valuesInside is always empty.
 */
package com.valrenia.npl.lang

object UnitValue : Value() {
    override val type: TypeInstanceRef = TypeRef.unitValue

    override fun valuesInside(): List<UnitValue> {
        return listOf()
    }
}
