/*
 * Callable object that sets the receiver on a FunctionalRef builder and returns that same builder.
 * It can be passed wherever a two-argument builder function of this shape is expected.
 */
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
        builder: TypeOuterClass.FunctionalRef.Builder,
        receiver: TypeOuterClass.TypeRepr?,
    ): TypeOuterClass.FunctionalRef.Builder = builder.setReceiver(receiver)
}
