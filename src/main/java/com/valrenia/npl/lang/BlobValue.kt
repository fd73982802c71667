/*
 * Wraps a data URI string and parses it at construction to get the filename and mime type.
 */
package com.valrenia.npl.lang

import com.github.ooxi.jdatauri.DataUri
import java.util.Objects

data class BlobValue(
    val dataUri: String,
) : Value() {
    private val uri = DataUri.parse(dataUri, Charsets.UTF_8)
    override val type: TypeInstanceRef = TypeRef.blobValue
    val filename: String = uri.filename ?: ""
    val mimeType: String = uri.mime

    /**
     * Equality and hashing use the parsed URI rather than the raw string.
     */
    override fun hashCode(): Int {
        return Objects.hash(uri)
    }

    override fun equals(other: Any?): Boolean {
        return other is BlobValue && uri == other.uri
    }

    override fun toString(): String = uri.toString()

    override fun valuesInside(): List<Value> = emptyList()
}
