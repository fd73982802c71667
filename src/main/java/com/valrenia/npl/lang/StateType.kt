/*
 * Singleton type named "state" whose meta and instance refs come from TypeRef. It is never generic
 * and accepts only StateValue inputs.
 */
package com.valrenia.npl.lang

object StateType : Type("state") {
    const val ANONYMOUS = ""
    override fun metaTypeRef(): MetaTypeRef = TypeRef.state

    override fun typeInstanceRef(usageSite: SourceInfo?): TypeInstanceRef = TypeRef.stateValue

    override fun canBeGeneric(): Boolean = false
    override fun acceptsValue(input: Value, typeMatchMode: TypeMatchMode) = input is StateValue
}
