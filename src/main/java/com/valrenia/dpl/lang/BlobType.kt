/*
 * Declares the singleton type named Blob, the type of every BlobValue.
 */
package com.valrenia.dpl.lang

object BlobType : Type("Blob")
