/*
 * Singleton type for calendar dates, accepting only LocalDateValue and never taking type
 * arguments.
 */
package com.valrenia.npl.lang

object LocalDateType : Type("LocalDate") {
    override fun metaTypeRef() = TypeRef.localDate
    override fun typeInstanceRef(usageSite: SourceInfo?) = TypeRef.localDateValue
    override fun canBeGeneric() = false

    override fun acceptsValue(input: Value, typeMatchMode: TypeMatchMode) =
        input is LocalDateValue
}
