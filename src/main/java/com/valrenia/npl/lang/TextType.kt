/*
 * Describes the non-generic Text type: it maps to the text type references and accepts only
 * TextValue instances, whatever the match mode.
 */
package com.valrenia.npl.lang

object TextType : Type("Text") {
    override fun metaTypeRef(): MetaTypeRef {
        return TypeRef.text
    }

    override fun typeInstanceRef(usageSite: SourceInfo?): TypeInstanceRef {
        return TypeRef.textValue
    }

    override fun canBeGeneric(): Boolean {
        return false
    }

    override fun acceptsValue(
        input: Value,
        typeMatchMode: TypeMatchMode,
    ): Boolean {
        return input is TextValue
    }
}
