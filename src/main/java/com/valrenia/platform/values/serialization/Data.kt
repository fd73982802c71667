/*
 * Holds protobuf conversions for source locations with an optional git reference, for prototype
 * references, and for arbitrary-precision numbers. A BigDecimal is split into its scale and
 * unscaled BigInteger, and the BigInteger travels as its two's-complement byte array, so both
 * decode to the same value.
 */
package com.valrenia.platform.values.serialization

import com.google.protobuf.ByteString
import com.valrenia.npl.lang.GitSourceReference
import com.valrenia.npl.lang.Location
import com.valrenia.npl.lang.ProtoId
import com.valrenia.npl.lang.ProtoRef
import com.valrenia.proto.Data
import com.valrenia.proto.Protoref
import com.valrenia.proto.ScalarOuterClass
import java.math.BigDecimal
import java.math.BigInteger

val empty: Data.Empty = Data.Empty.getDefaultInstance()

internal fun Location.serializeLocation(): Data.Location =
    Data.Location.newBuilder().setFile(this.file).setLine(this.line).run {
        // With no sourceRef the builder is returned untouched, leaving the git oneof unset.
        sourceRef?.let { ref ->
            setGit(
                Data.GitSourceReference.newBuilder().setPath(ref.path).setCommit(ref.commit),
            )
        } ?: this
    }.build()

internal fun Data.Location.deserializeLocation(): Location {
    return Location(this.file, this.line,
        when (this.sourceReferenceCase) {
            Data.Location.SourceReferenceCase.GIT -> GitSourceReference(this.git.path, this.git.commit)
            // Both an unset oneof and a null case give a Location without a source reference.
            Data.Location.SourceReferenceCase.SOURCEREFERENCE_NOT_SET, null -> null
        },
    )
}

internal fun ProtoRef.serializeProtoRef() =
    Protoref.ProtoRef.newBuilder().setId(prototypeId).build()

internal fun Protoref.ProtoRef.deserializeProtoRef(): ProtoRef {
    return ProtoRef(ProtoId.parse(this.id))
}

private fun BigInteger.serializeBigInteger(): ScalarOuterClass.BInteger =
    ScalarOuterClass.BInteger.newBuilder().setValue(ByteString.copyFrom(this.toByteArray())).build()

private fun ScalarOuterClass.BInteger.deserializeBigInteger(): BigInteger {
    return BigInteger(this.value.toByteArray())
}

/**
 * Example: 12.34 has unscaled value 1234 and scale 2, and 1234 is stored as the bytes 0x04 0xD2.
 */
internal fun BigDecimal.serializeBigDecimal(): ScalarOuterClass.BDecimal =
    ScalarOuterClass.BDecimal.newBuilder().setScale(this.scale()).setIntVal(this.unscaledValue().serializeBigInteger())
        .build()

internal fun ScalarOuterClass.BDecimal.deserializeBigDecimal(): BigDecimal {
    return BigDecimal(this.intVal.deserializeBigInteger(), this.scale)
}
