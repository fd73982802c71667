/*
 * A type that exists only as a name and matches no value.
 */
package com.valrenia.npl.lang

class NameType(
    name: String,
) : Type(name) {
    /**
     * Each call builds a new ref keyed lang/name/ plus the name, e.g. lang/name/Foo for Foo.
     */
    override fun metaTypeRef(): MetaTypeRef = DirectMetaTypeRef("lang/name/$name", MetaType(this))

    override fun typeInstanceRef(usageSite: SourceInfo?): TypeInstanceRef = metaTypeRef().instance(usageSite)

    override fun canBeGeneric() = false

    override fun toDisplayString(): String = name

    override fun acceptsValue(
        input: Value,
        typeMatchMode: TypeMatchMode,
    ) = false
}
