/*
 * Lets a declaration expose the annotation statements attached to it.
 */
package com.valrenia.npl.lang

interface SupportsAnnotation {
    val annotations: List<AnnotationStmt>
}
