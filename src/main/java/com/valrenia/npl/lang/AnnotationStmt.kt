/*
 * Holds an annotation's name and an optional message, defaulting to null.
 */
package com.valrenia.npl.lang

data class AnnotationStmt(
    val name: String,
    val message: String? = null,
) : SourceNode()
