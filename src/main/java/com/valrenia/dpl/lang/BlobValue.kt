/*
 * Wraps a data URI string and parses it once, at construction, to get its filename and MIME type;
 * equality, hashing and text form all go through the parsed URI.
 */
package com.valrenia.dpl.lang

import com.github.ooxi.jdatauri.DataUri
import java.util.Objects
import kotlin.text.Charsets

data class BlobValue(val dataUri: String) : Value() {
    private val uri = DataUri.parse(dataUri, Charsets.UTF_8)
    override val type = BlobType
    /**
     * An absent filename becomes empty text.
     */
    val filename: String = uri.filename ?: ""
    val mimeType: String = uri.mime

    override fun hashCode(): Int = Objects.hash(uri)

    override fun equals(other: Any?): Boolean =
        if (other !is BlobValue) {
            false
        } else {
            uri == other.uri
        }

    override fun toString(): String = uri.toString()

    override fun storageCopy(): BlobValue = this
}
