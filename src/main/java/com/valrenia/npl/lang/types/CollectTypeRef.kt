/*
 * Walks a type reference tree and records each meta type it reaches in a shared TypeCollector,
 * keyed by the TypeId parsed from its name. collectTypeRef chooses a handler by reference kind,
 * and the handlers recurse into child references: wrapped refs, type arguments, substitution
 * matches, function receiver, parameters and return type, and disjoint members. Only
 * DirectMetaTypeRef nodes add entries. Every function returns its receiver unchanged, because its
 * only effect is on the collector.
 */
package com.valrenia.npl.lang.types

import com.valrenia.npl.lang.AnyTypeRef
import com.valrenia.npl.lang.AutoTypeRef
import com.valrenia.npl.lang.DirectMetaTypeRef
import com.valrenia.npl.lang.DirectTypeInstanceRef
import com.valrenia.npl.lang.DisjointTypeRef
import com.valrenia.npl.lang.FunctionalTypeRef
import com.valrenia.npl.lang.GenericTypeRef
import com.valrenia.npl.lang.MetaTypeRef
import com.valrenia.npl.lang.Parameter
import com.valrenia.npl.lang.PositionalSubstituteRef
import com.valrenia.npl.lang.ProtoRef
import com.valrenia.npl.lang.TypeId
import com.valrenia.npl.lang.TypeInstanceRef
import com.valrenia.npl.lang.TypeRef
import com.valrenia.npl.lang.TypeSubstitutionRef
import com.valrenia.npl.lang.UnacceptableTypeRef
import com.valrenia.npl.lang.UnknownTypeRef
import com.valrenia.platform.values.serialization.CompiledType

private fun DirectMetaTypeRef.collectMetaTypeRef(tc: TypeCollector): DirectMetaTypeRef {
    val typeId = TypeId.parse(name)
    // The collector runs this lambda only for an id it has not seen yet, and it marks the id
    // before the lambda runs. A reference back to the same meta type inside actualType is
    // therefore skipped and does not recurse without end.
    tc.collectCompiledType(typeId) {
        CompiledType(
            typeId = typeId,
            type = actualType.doCollectType(tc),
            typeParameters = typeParameters,
        )
    }
    return this
}

@Suppress("kotlin:S3776")
fun TypeRef.collectTypeRef(tc: TypeCollector): TypeRef {
    // ProtoRef and GenericTypeRef have nothing to record. Any, Unacceptable and Unknown refs
    // throw, so collecting fails at the first one. Kinds not listed fall to else and are ignored.
    when (this) {
        is AutoTypeRef -> actualRef.collectTypeRef(tc)
        is DirectMetaTypeRef -> collectMetaTypeRef(tc)
        is DirectTypeInstanceRef -> collectDirectTypeInstanceRef(tc)
        is ProtoRef, is GenericTypeRef -> Unit
        is PositionalSubstituteRef -> collectPositionalSubstituteRef(tc)
        is TypeSubstitutionRef -> collectTypeSubstitutionRef(tc)
        is FunctionalTypeRef -> collectFunctionalTypeRef(tc)
        is DisjointTypeRef -> collectDisjointTypeRef(tc)
        is AnyTypeRef,
        is UnacceptableTypeRef,
        is UnknownTypeRef,
        -> unexpected()
        else -> Unit
    }
    return this
}

fun MetaTypeRef.collectMetaTypeRef(tc: TypeCollector): MetaTypeRef {
    this.collectTypeRef(tc)
    return this
}

fun TypeInstanceRef.collectTypeInstanceRef(tc: TypeCollector): TypeInstanceRef {
    this.collectTypeRef(tc)
    return this
}

fun DirectTypeInstanceRef.collectDirectTypeInstanceRef(tc: TypeCollector): DirectTypeInstanceRef {
    this.ref.collectTypeRef(tc)
    return this
}

private fun PositionalSubstituteRef.collectPositionalSubstituteRef(tc: TypeCollector): PositionalSubstituteRef {
    this.metaTypeRef.collectTypeRef(tc)
    typeArguments.forEach { it.collectTypeInstanceRef(tc) }
    return this
}

private fun TypeSubstitutionRef.collectTypeSubstitutionRef(tc: TypeCollector): TypeSubstitutionRef {
    this.ref.collectTypeRef(tc)
    // Only the matched substitute types are visited; the keys of the generic match map are not.
    genericSubstitutor.genericsMatch.values.forEach { it.collectTypeInstanceRef(tc) }
    return this
}

private fun FunctionalTypeRef.collectFunctionalTypeRef(tc: TypeCollector): FunctionalTypeRef {
    // A function type without a receiver skips that step.
    receiver?.collectTypeInstanceRef(tc)
    parameters.forEach { it.collectTypeRef(tc) }
    returnType.collectTypeInstanceRef(tc)
    return this
}

private fun DisjointTypeRef.collectDisjointTypeRef(tc: TypeCollector): DisjointTypeRef {
    this.types.forEach { it.collectTypeRef(tc) }
    return this
}

fun Parameter.collectParameter(tc: TypeCollector): Parameter {
    this.type.collectTypeRef(tc)
    return this
}
