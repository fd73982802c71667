/*
 * Contract for nodes that expose a list of attached annotation statements.
 */
package com.valrenia.dpl.lang

interface SupportsAnnotation {
    val annotations: List<AnnotationStmt>
}
