/*
 * Singleton type named "Test" that cannot be generic and returns the fixed TypeRef.test and
 * TypeRef.testValue references.
 */
package com.valrenia.npl.lang

object TestType : Type("Test") {
    override fun metaTypeRef(): MetaTypeRef {
        return TypeRef.test
    }

    override fun typeInstanceRef(usageSite: SourceInfo?): TypeInstanceRef {
        return TypeRef.testValue
    }

    override fun canBeGeneric(): Boolean {
        return false
    }

    /**
     * Only TestValue instances are accepted, whatever typeMatchMode is.
     */
    override fun acceptsValue(input: Value, typeMatchMode: TypeMatchMode): Boolean {
        return input is TestValue
    }
}
