/*
 * Type for a notification declaration. It takes its name from the wrapped FunctionType and reuses
 * that function's annotations.
 */
package com.valrenia.npl.lang

class NotificationType(val function: FunctionType) : Type(function.name), UserDefinedType {
    override fun metaTypeRef(): MetaTypeRef = TypeRef.metaTypeRefOf(name, this)

    /**
     * Derives the instance reference from metaTypeRef, passing the usage site through.
     */
    override fun typeInstanceRef(usageSite: SourceInfo?): TypeInstanceRef = metaTypeRef().instance(usageSite)

    override fun canBeGeneric(): Boolean = false

    /**
     * Any NotificationValue matches, whatever the typeMatchMode and whichever notification
     * declaration produced it.
     */
    override fun acceptsValue(
        input: Value,
        typeMatchMode: TypeMatchMode,
    ): Boolean =
        input is NotificationValue

    val annotations: List<Annotation>
        get() = function.annotations
}
