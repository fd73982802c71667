/*
 * Declares annotation values and lookups that tell whether a list, protocol type or action carries
 * the api, auditable or multinode annotation.
 */
package com.valrenia.npl.lang

data class Annotation(
    val annotation: String,
    val message: String? = null,
)


val apiAnnotation = Annotation("api")
/**
 * Matching compares only the annotation name, so an entry with any message still counts.
 */
fun List<Annotation>.hasApiAnnotation() = any { it.annotation == apiAnnotation.annotation }
fun ProtocolType.hasApiAnnotation() = annotations.any { it.annotation == apiAnnotation.annotation }
fun Action.hasApiAnnotation() = annotations.any { it.annotation == apiAnnotation.annotation }

val auditableAnnotation = Annotation("auditable")
fun ProtocolType.isAuditable() = annotations.any { it.annotation == auditableAnnotation.annotation }

/**
 * Each check returns false on an empty annotation list.
 */
val multinodeAnnotation = Annotation("multinode")
fun List<Annotation>.hasMultinodeAnnotation() = any { it.annotation == multinodeAnnotation.annotation }
fun Action.hasMultinodeAnnotation() = annotations.any { it.annotation == multinodeAnnotation.annotation }
