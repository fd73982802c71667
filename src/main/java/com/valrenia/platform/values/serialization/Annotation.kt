/*
 * Converts an Annotation to and from its protobuf message by copying the single annotation field
 * in each direction.
 */
package com.valrenia.platform.values.serialization

import com.valrenia.npl.lang.Annotation
import com.valrenia.proto.AnnotationOuterClass

internal fun Annotation.serializeAnnotation(): AnnotationOuterClass.Annotation =
    AnnotationOuterClass.Annotation.newBuilder()
        .setAnnotation(annotation)
        .build()

internal fun AnnotationOuterClass.Annotation.deserializeAnnotation(): Annotation {
    return Annotation(annotation)
}
