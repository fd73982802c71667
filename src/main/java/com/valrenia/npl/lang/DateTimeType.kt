/*
 * Non-generic built-in DateTime type that accepts only DateTimeValue instances.
 */
package com.valrenia.npl.lang

object DateTimeType : Type("DateTime") {
    override fun metaTypeRef(): MetaTypeRef = TypeRef.dateTime

    override fun typeInstanceRef(usageSite: SourceInfo?): TypeInstanceRef = TypeRef.dateTimeValue

    override fun canBeGeneric(): Boolean = false

    /**
     * The match mode is ignored, so every mode gives the same answer.
     */
    override fun acceptsValue(input: Value, typeMatchMode: TypeMatchMode) = input is DateTimeValue
}
