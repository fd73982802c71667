/*
 * Turns deprecated and experimental markers into analyzer warnings. The markers come either from a
 * list of annotations or from precomputed type traits, and each warning carries the source and
 * type id.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.lang.runtime.builtins.Builtins

object Annotations {
    fun generateWarnings(analyzer: Analyzer, annotations: List<Annotation>, source: SourceInfo, typeId: String) {
        // Each matching annotation adds its own warning, so a repeated annotation gives repeated
        // warnings.
        annotations.filter { it.annotation == Builtins.DefinedAnnotation.deprecated.name }.forEach {
            analyzer.addWarning(
                DeprecationWarningException(source, typeId, it.message),
            )
        }
        annotations.filter { it.annotation == Builtins.DefinedAnnotation.experimental.name }.forEach {
            analyzer.addWarning(
                ExperimentalFeatureWarningException(source, typeId, it.message),
            )
        }
    }

    /**
     * The trait form adds at most one warning of each kind.
     */
    fun generateWarnings(analyzer: Analyzer, typeTraits: TypeTraits, source: SourceInfo, typeId: String) {
        if (typeTraits.isDeprecated) {
            analyzer.addWarning(
                DeprecationWarningException(source, typeId, typeTraits.deprecatedMessage),
            )
        }
        if (typeTraits.isExperimental) {
            analyzer.addWarning(
                ExperimentalFeatureWarningException(source, typeId, typeTraits.experimentalMessage),
            )
        }
    }
}
