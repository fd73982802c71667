/*
 * Singleton Blob type that cannot be generic and accepts only BlobValue instances, whatever the
 * match mode.
 */
package com.valrenia.npl.lang

object BlobType : Type("Blob") {
    override fun metaTypeRef(): MetaTypeRef = TypeRef.blob

    override fun typeInstanceRef(usageSite: SourceInfo?): TypeInstanceRef = TypeRef.blobValue

    override fun canBeGeneric(): Boolean = false

    override fun acceptsValue(
        input: Value,
        typeMatchMode: TypeMatchMode,
    ): Boolean {
        return input is BlobValue
    }
}
