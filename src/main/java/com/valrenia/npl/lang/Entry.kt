package com.valrenia.npl.lang

import com.valrenia.npl.lang.runtime.builtins.Builtins
import com.valrenia.platform.featureflags.FeatureFlags
import com.valrenia.platform.featureflags.Features

data class Entry(
    val name: String,
    val qualifiedPath: String,
    val type: TypeRef,
    val info: SourceInfo = SourceInfo.EMPTY,
    val typeTraits: TypeTraits = TypeTraits(),
) {
    var refCount = 0
        private set

    fun incRefCount() {
        refCount++
    }

    fun location(): String = "${info.location}:${info.line}"

    fun checkShadowing(oldEntry: Entry?, nonStandardTypes: Set<String>) {
        if (oldEntry == null) {
            return
        }
        // Non-standard intrinsic types are builtin only with FEATURE_NON_STANDARD_NPL_TYPES; without it, user code may
        // declare them again.
        val nonStandard = nonStandardTypes.contains(name) && !FeatureFlags.hasFeature(Features.FEATURE_NON_STANDARD_NPL_TYPES)
        if (!oldEntry.typeTraits.canBeShadowed && !nonStandard) {
            throw RedefinitionErrorException("$name", "<builtin>", info)
        }

        if (Builtins.stdlibTypes.contains(name) &&
            !isStdlib() && // Normal redefinition rules apply for stdlib types definition
            FeatureFlags.hasFeature(Features.FEATURE_NON_STANDARD_NPL_TYPES)
        ) {
            throw RedefinitionErrorException("$name", "<builtin>", info)
        }
    }

    fun checkRedefinition(oldEntry: Entry?) {
        if (oldEntry == null || oldEntry == this) {
            return
        }

        if (typeTraits.isReceiverSyntax || oldEntry.typeTraits.isReceiverSyntax) {
            // We do not perform redefinition analysis in case of "extensions"
            return
        }

        throw RedefinitionErrorException("$name", oldEntry.location(), info)
    }

    fun isStdlib() = qualifiedPath.startsWith("lang/")
}
