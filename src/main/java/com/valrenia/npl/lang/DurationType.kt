/*
 * The singleton Duration type: it is never generic, maps to the shared duration type refs, and
 * accepts only DurationValue inputs whatever the match mode.
 */
package com.valrenia.npl.lang

object DurationType : Type("Duration") {
    override fun metaTypeRef(): MetaTypeRef = TypeRef.duration
    override fun typeInstanceRef(usageSite: SourceInfo?): TypeInstanceRef = TypeRef.durationValue
    override fun canBeGeneric() = false

    override fun acceptsValue(input: Value, typeMatchMode: TypeMatchMode): Boolean {
        return input is DurationValue
    }
}
