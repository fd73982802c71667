/*
 * Callable object that sets the receiver on a FunctionType builder and returns that builder. It
 * can be passed wherever a two-argument builder function of this shape is expected.
 */
package com.valrenia.platform.values.serialization

import com.valrenia.proto.TypeOuterClass

/**
 * Function reference to [TypeOuterClass.FunctionType.Builder.setReceiver].
 */
internal object TypeSerializationFunctionTypeClosure2 :
    (
        TypeOuterClass.FunctionType.Builder,
        TypeOuterClass.TypeRepr?,
    ) -> TypeOuterClass.FunctionType.Builder {
    override operator fun invoke(
        builder: TypeOuterClass.FunctionType.Builder,
        receiver: TypeOuterClass.TypeRepr?,
    ): TypeOuterClass.FunctionType.Builder = builder.setReceiver(receiver)
}
