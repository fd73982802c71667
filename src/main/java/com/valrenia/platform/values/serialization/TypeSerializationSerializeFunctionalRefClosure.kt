package com.valrenia.platform.values.serialization

import com.valrenia.proto.TypeOuterClass

/**
 * Function reference to [TypeOuterClass.FunctionalRef.Builder.setReceiver].
 */
internal object TypeSerializationSerializeFunctionalRefClosure :
    (
        TypeOuterClass.FunctionalRef.Builder,
        TypeOuterClass.TypeRepr?,
    ) -> TypeOuterClass.FunctionalRef.Builder {
    override operator fun invoke(
        p0: TypeOuterClass.FunctionalRef.Builder,
        p1: TypeOuterClass.TypeRepr?,
    ): TypeOuterClass.FunctionalRef.Builder = p0.setReceiver(p1)
}
